/*
 * Tests three screens the Me tab opens: signing out in SettingActivity, the points shop in
 * ShopActivity and the invite page in UserMoreActivity. Dialog buttons and WebView client
 * callbacks are driven directly, and the main looper is idled after them so work they post has run
 * before the checks. The invite test calls the page's JavaScript bridge by reflection, checks the
 * share recorded in ShareAction.SENT, and then waits for the share result row to reach the
 * backend's Store.
 */
package com.ixvitec.cin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.Users;
import com.ixvitec.cin.Wait;
import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.Store;

/** Settings, the shop and the invite page: the screens the Me tab opens that this app writes itself. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

	/**
	 * Clicks a button of the most recent alert dialog; idling the main looper lets work the click
	 * posts finish before the caller checks state.
	 */
	private static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signingOutAsksFirstThenClearsEveryStoredField() {
		CINAPP app = CINAPP.getInstance();
		// Every stored field is filled so the positive answer can be seen to clear each one.
		app.setUserId(42);
		app.setMobile("13800000042");
		app.setPassword("secret");
		app.setUserName("老王");
		app.setAvatar("http://app.example/img/10x10/a.png");
		app.setAlias(42);
		app.setToken("tok42");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

		settings.findViewById(R.id.btn_logout).performClick();
		// Cancelling leaves the user signed in.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(42, app.getUserId());
		assertEquals("tok42", app.getToken());

		settings.findViewById(R.id.btn_logout).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Confirming resets the ids to -1 and each text field to the empty string, then closes the
		// settings screen.
		assertEquals(-1, app.getUserId());
		assertEquals("", app.getMobile());
		assertEquals("", app.getPassword());
		assertEquals("", app.getUserName());
		assertEquals("", app.getAvatar());
		assertEquals(-1, app.getAlias());
		assertEquals("", app.getToken());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void shopLoadsThePointsShopWithTheTokenAndReloadsAfterAFailure() {
		CINAPP.getInstance().setToken("shoptok");
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		WebView web = (WebView) shop.findViewById(R.id.webview);
		// The page address carries the stored token as the token query parameter.
		String page = "https://app.example/index.php/home/Shop/index.html?token=shoptok";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// A load error (code -2) for the page shows the failure layout; its button hides it and
		// loads the same page again.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", page);
		View failed = shop.findViewById(R.id.rl_jg);
		assertEquals(View.VISIBLE, failed.getVisibility());
		shop.findViewById(R.id.btn).performClick();
		assertEquals(View.GONE, failed.getVisibility());
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void invitePageSharesThroughThePlatformAndReportsTheOutcome() throws Exception {
		JsonObject user = Users.signIn("邀请者");
		UserMoreActivity more = Robolectric.buildActivity(UserMoreActivity.class).setup().get();
		WebView web = (WebView) more.findViewById(R.id.webview);
		assertEquals("https://api.example/index.php/api2/user/share", shadowOf(web).getLastLoadedUrl());

		Object page = shadowOf(web).getJavascriptInterface("appshare");
		// Looked up by its exact five-String signature; setAccessible lets the reflective call
		// through whatever the visibility of the bridge's class.
		Method doshare = page.getClass().getMethod("doshare", String.class, String.class, String.class, String.class, String.class);
		doshare.setAccessible(true);
		doshare.invoke(page, "circle", "邀请你加入", "化工资讯", "http://app.example/img/100x100/i.png", "http://app.example/index.php/home/share/invite");
		shadowOf(Looper.getMainLooper()).idle();
		// The newest sent share: index 0 holds the platform, 2 the title and 3 the link, and
		// "circle" maps to WEIXIN_CIRCLE.
		String[] sent = ShareAction.SENT.get(ShareAction.SENT.size() - 1);
		assertEquals("WEIXIN_CIRCLE", sent[0]);
		assertEquals("邀请你加入", sent[2]);
		assertEquals("http://app.example/index.php/home/share/invite", sent[3]);
		// The outcome reaches the server asynchronously, so the test waits for the share_results
		// row before reading share_type and status.
		Wait.until("the outcome reported", () -> !shared(user).isEmpty());
		assertEquals("circle", shared(user).get(0).get("share_type").getAsString());
		assertEquals(1, shared(user).get(0).get("status").getAsInt());

		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "https://api.example/index.php/api2/user/share");
		assertEquals(View.VISIBLE, more.findViewById(R.id.rl_jg).getVisibility());
		more.findViewById(R.id.btn).performClick();
		// The retry loads the invite page, not the first address the screen loaded.
		assertEquals("https://api.example/index.php/home/share/invite", shadowOf(web).getLastLoadedUrl());

		// a link to another site leaves the page with the share bridge; one on its own host loads there
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/page");
		assertEquals("https://elsewhere.example/page", shadowOf(more).getNextStartedActivity().getDataString());
		assertEquals("https://api.example/index.php/home/share/invite", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://api.example/index.php/home/share/rule");
		assertEquals("https://api.example/index.php/home/share/rule", shadowOf(web).getLastLoadedUrl());
	}

	private static List<JsonObject> shared(JsonObject user) {
		// Reads under the Store class lock and picks the rows whose user_id matches.
		synchronized (Store.class) {
			return Store.where("share_results", "user_id", user.get("id").getAsInt());
		}
	}
}
