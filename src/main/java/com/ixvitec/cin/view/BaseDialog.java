/*
 * Shows a titleless confirm-or-refuse dialog. The constructor takes the title, message and two
 * button labels, and onCreate puts them into the views when the dialog is first shown. One click
 * listener serves both buttons: it tells the MainActivity listener which button was pressed, then
 * dismisses the dialog.
 */
package com.ixvitec.cin.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixvitec.cin.R;
import com.ixvitec.cin.activity.MainActivity;

public class BaseDialog extends Dialog {

    /**
     * Must not be null, since either button click calls it without a check.
     */
    private MainActivity.UpdataOnCustomDialogListener customDialogListener;

    private CharSequence title;//消息标题文本
    private String content;
    private TextView tv_title;
    private TextView tv_context;
    private String refuse;//按钮文本
    private String confirm;//按钮文本
    private Button btnNo;
    private Button btnOK;

    public interface UpdataOnCustomDialogListener {
        void doPositive();

        void doNegative();
    }

    /**
     * Only stores the values; the views are looked up and filled in later, in onCreate.
     */
    public BaseDialog(Context context, int theme, CharSequence title, String content, String confirm, String refuse,
            MainActivity.UpdataOnCustomDialogListener updataOnCustomDialogListener) {
        super(context, theme);
        this.title = title;
        this.content = content;
        this.confirm = confirm;
        this.refuse = refuse;
        this.customDialogListener = updataOnCustomDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.updata_dialog2);

        tv_title = (TextView) findViewById(R.id.tv_promptMsg_updata);
        tv_title.setText(title);

        tv_context = (TextView) findViewById(R.id.tv_context);
        tv_context.setText(content);

        btnOK = (Button) findViewById(R.id.btnConfirm_updata);
        btnNo = (Button) findViewById(R.id.btnNo_updata);

        btnOK.setText(confirm);
        btnOK.setOnClickListener(clickListener);

        btnNo.setText(refuse);
        btnNo.setOnClickListener(clickListener);

    }


    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The caller's callback runs before dismiss, so it reacts while the dialog is still
            // showing; any other view id is ignored.
            switch (v.getId()) {
                case R.id.btnNo_updata:
                    customDialogListener.doNegative();
                    BaseDialog.this.dismiss();
                    break;
                case R.id.btnConfirm_updata:
                    customDialogListener.doPositive();
                    BaseDialog.this.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

}
