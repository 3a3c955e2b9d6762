package com.ixvitec.cin.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ixvitec.cin.R;

/**
 * The loading dialog the screens show while a request runs.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, String message) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.dialog_view);
		((TextView) findViewById(R.id.tv_content)).setText(message);
		setCanceledOnTouchOutside(false);
	}
}
