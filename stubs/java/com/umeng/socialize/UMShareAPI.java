/*
 * Stand-in for the Umeng share SDK's sign-in, which can't be had here: it answers as the platform
 * would for this device, with an openid and a nickname made from the platform and the device id.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
	private final Context context;

	private UMShareAPI(Context context) {
		this.context = context.getApplicationContext();
	}

	public static UMShareAPI get(Context context) {
		return new UMShareAPI(context);
	}

	private String openid(SHARE_MEDIA platform) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return platform.name().toLowerCase() + "_" + (device == null ? "device" : device);
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("openid", openid(platform));
		data.put("access_token", "token_" + openid(platform));
		listener.onComplete(platform, 0, data);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		Map<String, String> data = new HashMap<String, String>();
		String openid = openid(platform);
		data.put("openid", openid);
		String avatar = "http://app.example/img/100x100/" + openid + ".png";
		if (platform == SHARE_MEDIA.WEIXIN) {
			data.put("headimgurl", avatar);
			data.put("nickname", "wx" + openid.substring(openid.length() - 6));
		} else {
			data.put("profile_image_url", avatar);
			data.put("screen_name", "qq_" + openid.substring(openid.length() - 6));
		}
		listener.onComplete(platform, 2, data);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
