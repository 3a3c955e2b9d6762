package com.ixvitec.cin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

	/** An 11-digit mainland mobile number, starting with 1. */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/** An HTML page around the body, its pictures fitted to the screen's width. */
	public static String getHtmlData(String body) {
		return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
				+ "<style>img{max-width:100% !important;height:auto !important;}</style></head><body>"
				+ body + "</body></html>";
	}

	/** Turns the \\uXXXX escapes of a server answer into the characters they stand for. */
	public static String convertUnicode(String text) {
		Matcher matcher = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(result, Matcher.quoteReplacement(
					String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/** Whether a network is connected. */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
