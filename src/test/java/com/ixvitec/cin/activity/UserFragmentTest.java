/*
 * Tests the Me tab of MainActivity, which is reached by clicking btn_user after setup, with users
 * made through Users.signIn. It covers the signed-out view and the +5 popup on return from
 * sign-in, and a check-in followed by the refusal of a second one on the same day. It also covers
 * the userInfo points popup appearing once per visit, and the avatar path from camera or gallery
 * through crop and upload. The last tests cover the screens the entries open, and signing out from
 * SettingActivity. The controller field keeps the latest activity's lifecycle so a test can pause
 * and resume it.
 */
package com.ixvitec.cin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.Users;
import com.ixvitec.cin.Wait;
import com.ixvitec.cin.view.BaseDialog;
import com.ixvitec.cin.view.SelectPicPopupWindow;

import java.io.File;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.BackendServer;
import stub.Outage;
import stub.Reply;
import stub.Store;

/** The Me tab: signed out and signed in, the check-in, the avatar and the entries it opens. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
	/**
	 * Set by each meTab call; the sign-out test uses it to pause and resume that same activity.
	 */
	private ActivityController<MainActivity> controller;

	/**
	 * Builds the activity through resume before switching tabs, and keeps the controller for later
	 * lifecycle steps.
	 */
	private MainActivity meTab() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.btn_user).performClick();
		return controller.get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the view and returns the oldest recorded start, failing the test if the click started
	 * nothing.
	 */
	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	private static String opened(Activity activity, int id) {
		return click(activity, id).getComponent().getClassName();
	}

	/**
	 * Reads the latest popup window the application shadow recorded. It returns null if none has
	 * been shown, otherwise its tv_money text, such as +5.
	 */
	private static String points() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup == null ? null : ((TextView) popup.getContentView().findViewById(R.id.tv_money)).getText().toString();
	}

	@Test
	public void signedOutOffersSignInWhosePointsPopUpOnReturn() {
		CINAPP.getInstance().setUserId(-1);
		MainActivity main = meTab();
		assertEquals("注册登录", text(main, R.id.tv_user_phone));
		View avatar = main.findViewById(R.id.iv_my_avatar);
		assertEquals(View.VISIBLE, avatar.getVisibility());
		assertEquals(R.drawable.wdltx, shadowOf(avatar.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, main.findViewById(R.id.rl_sign_in).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btn_logout).getVisibility());

		assertEquals(LoginActivity.class.getName(), opened(main, R.id.iv_my_avatar));
		Intent login = click(main, R.id.tv_user_phone);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		JsonObject user = Users.signIn("归来者");
		// Result code 1004 carries num "5", which must show as +5. The tab is then expected to
		// store the device as Build.MODEL, a space and the release on the user's row.
		shadowOf(main).receiveResult(login, 1004, new Intent().putExtra("num", "5"));
		assertEquals("+5", points());
		Wait.until("the device model sent", () -> Users.field(user, "device") != null);
		assertEquals(Build.MODEL + " " + Build.VERSION.RELEASE, Users.field(user, "device"));
	}

	@Test
	public void signedInChecksInOncePopsTheVisitPointsAndRegistersThePushAlias() {
		JsonObject user = Users.signIn("签到者");
		// A stale token is set before the tab opens. The visit is expected to replace it with the
		// token stored for the user.
		CINAPP.getInstance().setToken("stale");
		MainActivity main = meTab();
		assertEquals("签到者", text(main, R.id.tv_user_phone));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_my_avatar2).getVisibility());
		ImageView checkIn = (ImageView) main.findViewById(R.id.img_sign_in);
		// The visit's points are expected to show as +5 and be credited, so the score reads 5
		// before any check-in.
		Wait.until("the visit's points", () -> "+5".equals(points()));
		assertTrue(((AnimationDrawable) checkIn.getDrawable()).isRunning());
		assertEquals("签到", text(main, R.id.tv_sign_in));
		assertEquals("5", Users.field(user, "score"));
		assertEquals(Users.field(user, "token"), CINAPP.getInstance().getToken());

		// The push alias is expected to become the user's id, and the JPush registration id is
		// expected to reach the user's row.
		Wait.until("the push alias registered", () -> CINAPP.getInstance().getAlias() == user.get("id").getAsInt());
		assertEquals(JPushInterface.getRegistrationID(main), Users.field(user, "registration_id"));

		// Checking in is expected to change the label to 已签到 and show a BaseDialog with the reward
		// text. The check-in image must end on the checkin5 frame, and 10 must be added to the
		// score, so 5 plus 10 gives 15.
		main.findViewById(R.id.rl_sign_in).performClick();
		Wait.until("the check-in", () -> "已签到".equals(text(main, R.id.tv_sign_in)));
		Dialog told = ShadowDialog.getLatestDialog();
		assertTrue(told instanceof BaseDialog);
		assertEquals("签到获得10柒币，请继续努力喔！", ((TextView) told.findViewById(R.id.tv_context)).getText().toString());
		assertEquals(R.drawable.checkin5, shadowOf(checkIn.getDrawable()).getCreatedFromResId());
		assertEquals("15", Users.field(user, "score"));
	}

	@Test
	public void aSecondCheckInTheSameDayIsRefused() {
		JsonObject user = Users.signIn("已签者");
		synchronized (Store.class) {
			// Setting checkin_day to today's ISO date, under the Store lock, makes the tab open
			// already checked in. A click then yields the refusal toast and leaves the score
			// unchanged.
			user.addProperty("checkin_day", LocalDate.now().toString());
		}
		MainActivity main = meTab();
		Wait.until("the day's state", () -> "已签到".equals(text(main, R.id.tv_sign_in)));
		String score = Users.field(user, "score");
		main.findViewById(R.id.rl_sign_in).performClick();
		Wait.until("the refusal", () -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(score, Users.field(user, "score"));
	}

	@Test
	public void pointsInEveryUserInfoReplyPopUpOncePerVisit() throws InterruptedException {
		JsonObject user = Users.signIn("回回有分");
		AtomicInteger asked = new AtomicInteger();
		// This handler answers every userInfo request with score 5 and is_sign 0, and counts the
		// requests.
		BackendServer.api("User/userInfo", req -> {
			asked.incrementAndGet();
			JsonObject data = new JsonObject();
			data.add("token", user.get("token"));
			return Reply.ok("获取成功", data).ext("score", 5).ext("is_sign", 0);
		});
		try {
			meTab();
			Wait.until("the visit's points", () -> "+5".equals(points()));
			// The count taken after one settle must not grow during a second settle, so the visit
			// does not keep requesting userInfo.
			settle();
			int visit = asked.get();
			settle();
			assertEquals(visit, asked.get());
		} finally {
			Outage.end();
		}
	}

	/** A second, so that the visit's requests (one at the start, one when the tab shows) are in. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void aFailedCheckInClosesTheLoadingDialog() {
		Users.signIn("签到失败");
		MainActivity main = meTab();
		Outage.of("User/doSign");
		try {
			main.findViewById(R.id.rl_sign_in).performClick();
			// The loading dialog is taken right after the click, before the failed doSign call can
			// close it.
			Dialog loading = ShadowDialog.getLatestDialog();
			Wait.until("the dialog closed", () -> !loading.isShowing());
		} finally {
			Outage.end();
		}
	}

	/**
	 * Opens the avatar picker from the signed-in avatar, checks it is a showing
	 * SelectPicPopupWindow, and clicks the given button in it.
	 */
	private void choose(MainActivity main, int button) {
		main.findViewById(R.id.iv_my_avatar2).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup instanceof SelectPicPopupWindow && popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
	}

	/**
	 * Expects the next result-started intent to be the CROP action on the given picture, and
	 * answers it with a 96x96 bitmap in the data extra. It then returns the avatar once CINAPP's
	 * value changes; getAvatar must be non-null beforehand, since equals is called on it.
	 */
	private String cropAndUpload(MainActivity main, Uri picture) {
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		String before = CINAPP.getInstance().getAvatar();
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)));
		Wait.until("the upload", () -> !before.equals(CINAPP.getInstance().getAvatar()));
		return CINAPP.getInstance().getAvatar();
	}

	@Test
	public void avatarFromCameraOrGalleryIsCroppedUploadedAndShown() {
		JsonObject user = Users.signIn("换头像");
		MainActivity main = meTab();
		ImageView avatar = (ImageView) main.findViewById(R.id.iv_my_avatar2);
		Drawable shown = avatar.getDrawable();

		choose(main, R.id.btn_take_photo);
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is told to write to /cin/ plus the user's mobile number and temp.png under
		// external storage. The crop is expected to read that same file.
		String photo = "/cin/" + CINAPP.getInstance().getMobile() + "temp.png";
		assertTrue(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().endsWith(photo));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		String first = cropAndUpload(main, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + photo)));
		assertTrue(first.startsWith("http://app.example/uploads/"));
		assertEquals(first, Users.field(user, "avatar"));
		Wait.until("the new avatar shown", () -> avatar.getDrawable() != shown);

		choose(main, R.id.btn_pick_photo);
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		String second = cropAndUpload(main, picked);
		// The two uploads must give different URLs; otherwise the second wait in cropAndUpload
		// could not see a change.
		assertNotEquals(first, second);
		assertEquals(second, Users.field(user, "avatar"));
	}

	@Test
	public void anAvatarTheServerRefusesIsNotToldAsUploaded() {
		JsonObject user = Users.signIn("已注销");
		MainActivity main = meTab();
		choose(main, R.id.btn_pick_photo);
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		// The user's row is removed between the crop starting and its result. The upload is then
		// expected to be refused with the 请先登录 toast.
		synchronized (Store.class) {
			Store.table("users").remove(user);
		}
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)));
		Wait.until("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void entriesOpenTheirScreens() {
		JsonObject user = Users.signIn("看条目");
		JsonObject notice = new JsonObject();
		notice.add("user_id", user.get("id"));
		notice.addProperty("title", "通知");
		notice.addProperty("content", "内容");
		notice.addProperty("create_time", "1717790400");
		notice.addProperty("is_read", 0);
		synchronized (Store.class) {
			Store.insert("notices", notice);
		}
		MainActivity main = meTab();
		assertEquals(MyCard.class.getName(), opened(main, R.id.tv_user_card));
		assertEquals(FavoriteActivity.class.getName(), opened(main, R.id.tv_user_fav));
		assertEquals(SettingActivity.class.getName(), opened(main, R.id.tv_user_set));
		assertEquals(ShopActivity.class.getName(), opened(main, R.id.ll_shop));
		assertEquals(NotificationActivity.class.getName(), opened(main, R.id.btn_notification));
		// Opening notifications is expected to mark the stored notice read, so its is_read field
		// reads "1".
		Wait.until("the messages marked read", () -> "1".equals(Users.field(notice, "is_read")));
		assertEquals(SuggestionActivity.class.getName(), opened(main, R.id.btn_suggestion));
		assertEquals(UserMoreActivity.class.getName(), opened(main, R.id.btn_user_more));
		assertEquals(AboutActivity.class.getName(), opened(main, R.id.btn_about));
		Intent call = click(main, R.id.ll_phone);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:000-00000000", call.getDataString());
	}

	@Test
	public void entriesThatNeedAUserAskForSignInWhenThereIsNone() {
		CINAPP.getInstance().setUserId(-1);
		MainActivity main = meTab();
		// With user id -1, each of these six entries is expected to open LoginActivity.
		for (int entry : new int[] {R.id.tv_user_card, R.id.tv_user_fav, R.id.tv_user_set, R.id.ll_shop, R.id.btn_notification, R.id.btn_suggestion}) {
			assertEquals(LoginActivity.class.getName(), opened(main, entry));
		}
	}

	@Test
	public void signingOutInSettingsLeavesTheMeTabSignedOut() {
		Users.signIn("要走的人");
		MainActivity main = meTab();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, click(main, R.id.tv_user_set)).setup().get();
		settings.findViewById(R.id.btn_logout).performClick();
		// The logout confirmation is accepted through its positive button, and the main looper is
		// idled so the settings screen can finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());

		// Pausing and resuming the same MainActivity is expected to redraw the Me tab in its
		// signed-out layout.
		controller.pause().resume();
		assertEquals("注册登录", text(main, R.id.tv_user_phone));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_my_avatar).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rl_sign_in).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btn_logout).getVisibility());
	}
}
