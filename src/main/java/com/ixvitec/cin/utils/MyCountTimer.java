package com.ixvitec.cin.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down 60 seconds on a "send code" view: while it runs the view can't be clicked and
 * shows the seconds left in the timing colour; at the end its text, colour and click come back.
 */
public class MyCountTimer extends CountDownTimer {
	private final TextView view;
	private final int normalColor;
	private final int timingColor;
	private final CharSequence text;

	public MyCountTimer(TextView view, int normalColor, int timingColor) {
		super(60000, 1000);
		this.view = view;
		this.normalColor = normalColor;
		this.timingColor = timingColor;
		this.text = view.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		view.setClickable(false);
		view.setTextColor(timingColor);
		view.setText(millisUntilFinished / 1000 + "s");
	}

	@Override
	public void onFinish() {
		view.setText(text);
		view.setTextColor(normalColor);
		view.setClickable(true);
	}
}
