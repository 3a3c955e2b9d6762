/*
 * Drives the post-essay screen's scan button under Robolectric against BackendServer, with scan()
 * playing the scanner's reply. One test expects a scanned web-login code to sign in once with the
 * app's token and be refused on reuse. The other expects the loading dialog to close when the
 * login request fails.
 */
package com.ixvitec.cin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.Wait;
import com.karics.library.zxing.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.BackendServer;
import stub.Outage;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class PostEssayActivityTest {

	/** Taps the button, and plays the camera: the scanner hands back what it read. */
	private static void scan(PostEssayActivity activity, String content) {
		activity.findViewById(R.id.btn_scan_code).performClick();
		// Checks that the click started CaptureActivity for a result, then answers that same
		// intent with RESULT_OK and the text under "codedContent".
		Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
		shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("codedContent", content));
	}

	@Test
	public void aScannedCodeSignsTheWebPageInWithMyTokenOnce() {
		BackendServer.start();
		JsonObject user = Fixture.user("扫码人");
		CINAPP.getInstance().setToken(user.get("token").getAsString());
		// nanoTime keeps the code unique, so rows left by other tests cannot match it.
		String code = "web" + System.nanoTime();
		JsonObject pending = new JsonObject();
		pending.addProperty("code", code);
		pending.addProperty("user_id", 0);
		Fixture.add("qrlogins", pending);
		PostEssayActivity activity = Robolectric.buildActivity(PostEssayActivity.class).setup().get();

		scan(activity, code);
		Wait.until("signed in", () -> "网页版登录成功".equals(ShadowToast.getTextOfLatestToast()));
		// Holds only if the backend writes the signer's id into the same row object that was
		// added.
		assertEquals(user.get("id").getAsInt(), pending.get("user_id").getAsInt());

		// A second scan of the now-used code must be refused, not signed in again.
		scan(activity, code);
		Wait.until("refused", () -> "二维码已使用".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aFailedRequestClosesTheLoadingDialog() {
		BackendServer.start();
		PostEssayActivity activity = Robolectric.buildActivity(PostEssayActivity.class).setup().get();
		Outage.of("Qrlogin/login");
		try {
			scan(activity, "web" + System.nanoTime());
			// Taken right after the click, before the failing response, so the wait watches the
			// dialog that request opened.
			Dialog loading = ShadowDialog.getLatestDialog();
			Wait.until("the dialog closed", () -> !loading.isShowing());
		} finally {
			Outage.end();
		}
	}
}
