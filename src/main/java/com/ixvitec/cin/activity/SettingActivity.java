/*
 * Shows the settings screen. logout takes a View so it can serve as a click handler, and it asks
 * for confirmation before clearing the stored account through CINAPP.signOut and closing the
 * screen.
 */
package com.ixvitec.cin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;

/**
 * Settings: signing out, after a confirmation, forgets the user as the Me tab's own logout does.
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
	}

	public void logout(View v) {
		new AlertDialog.Builder(this)
				.setTitle("退出登录")
				.setMessage("确认退出登录吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling does nothing; only confirming clears the account and closes
						// this screen.
						CINAPP.getInstance().signOut();
						dialog.dismiss();
						finish();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
