/*
 * Reads the app's version name from the package manager, and gives an empty string when its own
 * package isn't found.
 */
package com.ixvitec.cin.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {

	/** The app's version name, from the manifest. */
	public static String getVerName(Context context) {
		try {
			// Flags 0 asks for no extra package details, since only versionName is read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
