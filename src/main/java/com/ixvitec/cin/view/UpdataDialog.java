/*
 * Shows a titleless update dialog that lists several lines of text, one inflated row per string,
 * above confirm and refuse buttons. The constructor only stores the title, lines, labels and
 * MainActivity listener. onCreate, which runs when the dialog is first shown, builds the views
 * from them. Either button calls the matching listener method and then dismisses the dialog.
 */
package com.ixvitec.cin.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitec.cin.R;
import com.ixvitec.cin.activity.MainActivity;

import java.util.List;

public class UpdataDialog extends Dialog {

    /**
     * Must not be null, because button clicks call it without a check.
     */
    private MainActivity.UpdataOnCustomDialogListener customDialogListener;

	private CharSequence title;//消息标题文本
	/**
	 * Must not be null; an empty list leaves the content area with no rows.
	 */
	private List<String> datas;
	private TextView tv_title;
	private LinearLayout ll_content;
	private String refuse;//按钮文本
	private String confirm;//按钮文本
	private Button btnNo;
	private Button btnOK;

    public interface UpdataOnCustomDialogListener {
        void doPositive();
        void doNegative();
    }
	
	public UpdataDialog(Context context,int theme, CharSequence title,List<String> datas,String confirm,String refuse,
			MainActivity.UpdataOnCustomDialogListener updataOnCustomDialogListener) {
		super(context,theme);
		this.title = title;
		this.datas = datas;
		this.confirm = confirm;
		this.refuse = refuse;
		this.customDialogListener = updataOnCustomDialogListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because Android rejects feature requests once content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.updata_dialog);
		
		tv_title = (TextView)findViewById(R.id.tv_promptMsg_updata);
		tv_title.setText(title);
		
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		for (int i = 0; i < datas.size(); i++) {
			// Inflating with no parent drops the row root's layout_ attributes, so addView gives
			// each row the LinearLayout's default params.
			View content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tv, null);
			TextView tv_content = (TextView) content.findViewById(R.id.tv_content);
			tv_content.setText(datas.get(i));
			ll_content.addView(content);
		}
		
		btnOK = (Button)findViewById(R.id.btnConfirm_updata);
		btnNo = (Button)findViewById(R.id.btnNo_updata);
		
		btnOK.setText(confirm);
		btnOK.setOnClickListener(clickListener);
		
		btnNo.setText(refuse);
		btnNo.setOnClickListener(clickListener);
		
	}
	
	private android.view.View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The listener is called before dismiss; clicks from other views do nothing.
			switch (v.getId()) {
			case R.id.btnNo_updata:
			    customDialogListener.doNegative();
			    UpdataDialog.this.dismiss();
				break;
			case R.id.btnConfirm_updata:
			    customDialogListener.doPositive();
			    UpdataDialog.this.dismiss();
				break;
			default:
				break;
			}
		}
	};

}
