/*
 * Builds a full-width comment popup. It inflates the comment layout, wires the save button to the
 * caller's click listener and returns the text field from getComment, so that listener can read
 * what was typed. The popup takes focus and works with the soft keyboard, so the field is ready
 * for input. A touch released above the popup's inner layout closes it.
 */
package com.ixvitec.cin.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ixvitec.cin.R;

@SuppressLint("ShowToast")
public class CommentPopWindow extends PopupWindow {
    private Button btnOK;
    private View mMenuView;
    private EditText et_e_c_name;

    @SuppressLint("InflateParams")
    public CommentPopWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the view becomes the popup's content through
        // setContentView below.
        mMenuView = inflater.inflate(R.layout.dialog_comment, null);

        btnOK = (Button) mMenuView
                .findViewById(R.id.dialog_save);
        btnOK.setOnClickListener(itemsOnClick);

        et_e_c_name = (EditText) mMenuView.findViewById(R.id.et_e_c_name);

        et_e_c_name.setFocusable(true);
        et_e_c_name.setFocusableInTouchMode(true);
        // Together with setFocusable(true) on the window below, this lets the field take keyboard
        // input once the popup shows.
        et_e_c_name.requestFocus();

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x40000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //设置键盘弹出模式 
        this.setInputMethodMode(16);
        // Only this later call's mode stays in effect; it keeps the popup working alongside the
        // open keyboard.
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The inner layout's top is measured in the root view's frame, the same frame as
                // event.getY(): with a top of 600, a release at y 300 dismisses and one at y 700
                // does not.
                int height = mMenuView.findViewById(R.id.pop_layout)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root, including those that don't
                // dismiss.
                return true;
            }
        });

    }

    /**
     * Returns the field itself, so a caller can read or change its text.
     */
    public EditText getComment() {
        return et_e_c_name;
    }
   
}
