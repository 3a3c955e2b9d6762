package com.ixvitec.cin.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours a part of a text, e.g. the name a reply answers: new StringFormatUtil(context, whole,
 * part, colorRes).fillColor().getResult().
 */
public class StringFormatUtil {
	private final Context context;
	private final String whole;
	private final String part;
	private final int colorRes;
	private SpannableStringBuilder result;

	public StringFormatUtil(Context context, String whole, String part, int colorRes) {
		this.context = context;
		this.whole = whole;
		this.part = part;
		this.colorRes = colorRes;
	}

	/** Colours the first occurrence of the part; the text stays plain when it holds none. */
	public StringFormatUtil fillColor() {
		result = new SpannableStringBuilder(whole);
		int start = whole.indexOf(part);
		if (start >= 0) {
			result.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)),
					start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return this;
	}

	public SpannableStringBuilder getResult() {
		return result;
	}
}
