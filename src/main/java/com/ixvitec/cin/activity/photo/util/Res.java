package com.ixvitec.cin.activity.photo.util;

import android.content.Context;

/**
 * The photo screens' resources, looked up by name in the app's package.
 */
public class Res {
	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}

	public static String getString(String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
