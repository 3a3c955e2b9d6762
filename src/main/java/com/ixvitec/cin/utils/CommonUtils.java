package com.ixvitec.cin.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;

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

	/**
	 * A link in a WebView whose page has bridges: one on the host of base (http or https) loads
	 * there; any other goes to another app, and is dropped when none can open it. Always true, so
	 * the WebView loads nothing on its own.
	 */
	public static boolean openLink(WebView view, String base, String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (uri.getHost() != null && uri.getHost().equalsIgnoreCase(Uri.parse(base).getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			view.loadUrl(url);
		} else {
			try {
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				// no application can open this link
			}
		}
		return true;
	}
}
