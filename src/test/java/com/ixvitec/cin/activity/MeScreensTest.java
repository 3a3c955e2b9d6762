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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings, the shop and the invite page: the screens the Me tab opens that this app writes itself. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

	private static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signingOutAsksFirstThenClearsEveryStoredField() {
		CINAPP app = CINAPP.getInstance();
		app.setUserId(42);
		app.setMobile("13800000042");
		app.setPassword("secret");
		app.setUserName("老王");
		app.setAvatar("http://app.example/img/10x10/a.png");
		app.setAlias(42);
		app.setToken("tok42");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

		settings.findViewById(R.id.btn_logout).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(42, app.getUserId());
		assertEquals("tok42", app.getToken());

		settings.findViewById(R.id.btn_logout).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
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
		String page = "http://app.example/index.php/home/Shop/index.html?token=shoptok";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", page);
		View failed = shop.findViewById(R.id.rl_jg);
		assertEquals(View.VISIBLE, failed.getVisibility());
		shop.findViewById(R.id.btn).performClick();
		assertEquals(View.GONE, failed.getVisibility());
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
	}
}
