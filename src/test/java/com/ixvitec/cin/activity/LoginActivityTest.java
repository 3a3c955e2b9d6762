/*
 * Exercises the sign-in screen against the backend server, which records each SMS code so the
 * tests can read it back through Sms.lastCode. setUp builds a fresh LoginActivity and caches its
 * four controls; tests call setUp again to open a second screen while the signed-in state in
 * CINAPP carries over. A sign-in ends with result code 1004 and a "num" extra holding the points
 * earned, and a second sign-in on the same day returns "0". Other tests cover invalid numbers,
 * wrong codes, a failed request, reading the code from the SMS inbox and how long the inbox
 * observer lives.
 */
package com.ixvitec.cin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.Wait;

import java.util.Collections;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.BackendServer;
import stub.Outage;
import stub.Sms;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Kept so a test can drive the activity through pause, stop and destroy.
	 */
	private ActivityController<LoginActivity> controller;
	private LoginActivity activity;
	private EditText phone;
	private EditText code;
	private TextView send;
	private Button login;

	@Before
	public void setUp() {
		BackendServer.start();
		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		activity = controller.get();
		phone = (EditText) activity.findViewById(R.id.et_phone);
		code = (EditText) activity.findViewById(R.id.et_send);
		send = (TextView) activity.findViewById(R.id.btn_send);
		login = (Button) activity.findViewById(R.id.btn_login);
	}

	private static String newMobile() {
		// Eleven digits: "139" plus the random value padded with zeros to eight digits, so 42
		// gives "13900000042"; a random number makes it unlikely that two tests share an account.
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** Types the number, taps send and waits until the phone has the code and the app the answer. */
	private String sendCode(String mobile) {
		phone.setText(mobile);
		send.performClick();
		// All three must hold: the server has the code, the send button is locked for the
		// countdown, and the latest toast is the sent message.
		Wait.until("the code", () -> Sms.lastCode(mobile) != null && !send.isClickable()
				&& "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		return Sms.lastCode(mobile);
	}

	/** Waits until the screen closes with result 1004; answers its "num", the points earned. */
	private String result() {
		Wait.until("sign-in", activity::isFinishing);
		// Fails if the screen finished with any other result code.
		assertEquals(1004, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent().getStringExtra("num");
	}

	@Test
	public void smsCodeSignsInStoresTheUserAndEarnsPointsOnceADay() {
		String mobile = newMobile();
		String sent = sendCode(mobile);
		// During the countdown the button shows the seconds left, such as "59s".
		assertTrue(send.getText().toString().matches("\\d+s"));
		// Advancing the main looper by 60 seconds runs the countdown out, which restores the label
		// and unlocks the button.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(activity.getString(R.string.btn_reg_code), send.getText().toString());
		assertTrue(send.isClickable());

		code.setText(sent);
		login.performClick();
		// The first sign-in of a new account earns 5 points.
		assertEquals("5", result());
		assertEquals(mobile, CINAPP.getInstance().getMobile());
		int id = CINAPP.getInstance().getUserId();
		assertTrue(id > 0);
		assertFalse(CINAPP.getInstance().getToken().isEmpty());

		// A new screen with the app state kept: the same number signs in to the same user id and
		// earns nothing more that day.
		setUp();
		code.setText(sendCode(mobile));
		login.performClick();
		assertEquals("0", result());
		assertEquals(id, CINAPP.getInstance().getUserId());
	}

	@Test
	public void weChatAndQqSignInOrRegisterTheirAccounts() {
		activity.findViewById(R.id.iv_my_weixin).performClick();
		result();
		int weChat = CINAPP.getInstance().getUserId();
		assertTrue(weChat > 0);
		assertTrue(CINAPP.getInstance().getAvatar().contains("weixin_"));

		setUp();
		activity.findViewById(R.id.iv_my_QQ).performClick();
		result();
		assertNotEquals(weChat, CINAPP.getInstance().getUserId());
		assertTrue(CINAPP.getInstance().getAvatar().contains("qq_"));

		setUp();
		activity.findViewById(R.id.iv_my_weixin).performClick();
		assertEquals("0", result());
		assertEquals(weChat, CINAPP.getInstance().getUserId());
	}

	@Test
	public void wrongNumberIsRefusedBeforeAnyRequest() {
		phone.setText("1391234");
		// While the number is invalid the login button keeps the blank colour; a valid number
		// turns it white further down.
		assertEquals(activity.getResources().getColor(R.color.btn_blank), login.getCurrentTextColor());
		send.performClick();
		assertEquals(activity.getString(R.string.phone_is_wrong), ShadowToast.getTextOfLatestToast());
		login.performClick();
		// Two toasts in all, one for send and one for login, both the invalid-number message, and
		// the loading dialog is not showing.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.phone_is_wrong), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		String mobile = newMobile();
		sendCode(mobile);
		assertEquals(activity.getResources().getColor(R.color.white), login.getCurrentTextColor());
		// No code was recorded for the short number, so both checks ran before any request.
		assertNull(Sms.lastCode("1391234"));
		assertEquals(-1, CINAPP.getInstance().getUserId());
	}

	@Test
	public void wrongCodeSignsNobodyInAndShowsTheServersMessage() {
		String mobile = newMobile();
		String right = sendCode(mobile);
		// Picks six digits that differ from the real code.
		code.setText(right.equals("000000") ? "111111" : "000000");
		login.performClick();
		Wait.until("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(-1, CINAPP.getInstance().getUserId());
		assertFalse(activity.isFinishing());
		// The result intent already holds "num" as "0", although the screen stays open.
		assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("num"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void smsContentFillsTheCodeFromANewInboxMessage() {
		String mobile = newMobile();
		String sent = sendCode(mobile);
		RoboCursor inbox = new RoboCursor();
		inbox.setColumnNames(Collections.singletonList("body"));
		// One inbox row whose body holds the sent code among other text; the screen must pick the
		// code out of it.
		inbox.setResults(new Object[][] {{"【CIN】验证码 " + sent + "，5分钟内有效"}});
		Uri uri = Uri.parse("content://sms/inbox");
		shadowOf(activity.getContentResolver()).setCursor(uri, inbox);
		// notifyChange wakes the screen's content observer, which then reads the cursor set above.
		activity.getContentResolver().notifyChange(uri, null);
		Wait.until("the code filled in", () -> sent.equals(code.getText().toString()));
	}

	@Test
	public void aFailedSignInRequestClosesTheLoadingDialog() {
		phone.setText(newMobile());
		code.setText("123456");
		Outage.of("User/CodeLogin");
		try {
			login.performClick();
			// The request fails outright, yet the loading dialog must still close and the screen
			// stay open.
			Wait.until("the dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Outage.end();
		}
		assertFalse(activity.isFinishing());
	}

	@Test
	public void oneSmsWatchServesEveryCodeRequestAndEndsWithTheScreen() {
		String mobile = newMobile();
		sendCode(mobile);
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		// Clears the old toast so the second sendCode waits for a new sent message rather than the
		// first one.
		ShadowToast.reset();
		sendCode(mobile);
		Uri sms = Uri.parse("content://sms/");
		// The second code request must reuse the single observer on the SMS URI, and destroying
		// the screen must remove it.
		assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(sms).size());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(sms).isEmpty());
	}
}
