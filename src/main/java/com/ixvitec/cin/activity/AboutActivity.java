/*
 * Shows the about screen by inflating its layout; it keeps no state and handles no input.
 */
package com.ixvitec.cin.activity;

import android.os.Bundle;

import com.ixvitec.cin.R;

public class AboutActivity extends BaseActivity {//关于页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

	}
}
