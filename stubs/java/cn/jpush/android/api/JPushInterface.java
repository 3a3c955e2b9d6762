/*
 * Stand-in for the JPush SDK, which can't be had here: setAlias answers success (0) with the
 * alias; the registration id is made from the device id.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;

public class JPushInterface {
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		callback.gotResult(0, alias, null);
	}

	public static String getRegistrationID(Context context) {
		return "reg_" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
