/*
 * Keeps the process-wide application object and a private SharedPreferences file named "user".
 * That file holds the signed-in user's fields and the post draft's picture lists. onCreate must
 * run before any accessor, because it sets the static instance and the preferences, and other
 * screens reach both through getInstance. Each setter writes one key and commits it, so the value
 * is on disk when the setter returns. Unset string keys read back as an empty string, userId and
 * alias as -1 and firstFlag as 0, and signOut writes those same defaults back for the account
 * keys.
 */
package com.ixvitec.cin;

import android.app.Application;
import android.content.SharedPreferences;

import com.umeng.socialize.UMShareAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps the signed-in user and the post draft in SharedPreferences, so that
 * they outlive a restart, and sets up Universal Image Loader.
 */
public class CINAPP extends Application {
	private static CINAPP instance;
	private SharedPreferences sp;

	public static CINAPP getInstance() {
		return instance;
	}

	/** The share SDK's sign-in and share entry. */
	public static UMShareAPI getUMShareAPI() {
		return UMShareAPI.get(instance);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so that getInstance and getUMShareAPI return this object for any code that
		// runs after start-up.
		instance = this;
		sp = getSharedPreferences("user", MODE_PRIVATE);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	private String get(String key) {
		// A missing key reads as an empty string, never null.
		return sp.getString(key, "");
	}

	private void put(String key, String value) {
		// commit writes synchronously on the calling thread and returns only when done; its
		// success flag is ignored.
		sp.edit().putString(key, value).commit();
	}

	private void put(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public int getUserId() {
		// -1 means no user is signed in; signOut writes it back.
		return sp.getInt("userId", -1);
	}

	public void setUserId(int userId) {
		put("userId", userId);
	}

	public String getMobile() {
		return get("mobile");
	}

	public void setMobile(String mobile) {
		put("mobile", mobile);
	}

	public String getUserName() {
		return get("userName");
	}

	public void setUserName(String userName) {
		put("userName", userName);
	}

	public String getAvatar() {
		return get("avatar");
	}

	public void setAvatar(String avatar) {
		put("avatar", avatar);
	}

	public String getToken() {
		return get("token");
	}

	public void setToken(String token) {
		put("token", token);
	}

	public String getPassword() {
		return get("password");
	}

	public void setPassword(String password) {
		put("password", password);
	}

	public int getAlias() {
		return sp.getInt("alias", -1);
	}

	public void setAlias(int alias) {
		put("alias", alias);
	}

	public int getFirstFlag() {
		// Stays 0 until GuideViewActivity stores 1 when it is created.
		return sp.getInt("firstFlag", 0);
	}

	public void setFirstFlag(int firstFlag) {
		put("firstFlag", firstFlag);
	}

	public String getPics() {
		// A comma-terminated list of uploaded picture ids that AlbumActivity appends to, for
		// example "12,15,".
		return get("pics");
	}

	public void setPics(String pics) {
		put("pics", pics);
	}

	public String getRimgs() {
		// Parallel to pics: each uploaded picture's img value, in the same order, each followed by
		// a comma.
		return get("rimgs");
	}

	public void setRimgs(String rimgs) {
		put("rimgs", rimgs);
	}

	/** Forgets the signed-in user, as the Me tab's and the settings' sign-out do. */
	public void signOut() {
		// Clears only the account keys; firstFlag, pics and rimgs keep their values.
		setUserId(-1);
		setMobile("");
		setPassword("");
		setUserName("");
		setAvatar("");
		setAlias(-1);
		setToken("");
	}
}
