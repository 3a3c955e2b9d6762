package com.ixvitec.cin.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store: when it changes, puts the code of the newest inbox message (its run of
 * digits) into the code field.
 */
public class SmsContent extends ContentObserver {
	private final Activity activity;
	private final EditText code;

	public SmsContent(Activity activity, Handler handler, EditText code) {
		super(handler);
		this.activity = activity;
		this.code = code;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] {"body"}, null, null, "date desc");
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				Matcher digits = Pattern.compile("\\d{4,}").matcher(cursor.getString(0));
				if (digits.find()) {
					code.setText(digits.group());
				}
			}
		} finally {
			cursor.close();
		}
	}
}
