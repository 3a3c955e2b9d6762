/*
 * Drives PostActivity2 against BackendServer: taking pictures with the camera or from the album,
 * uploading them, choosing a plain, vote or advanced post and sending it. Pictures pass through
 * shared static state. Bimp.tempSelectBitmap holds the chosen pictures, and CINAPP's
 * comma-separated pics string holds their upload ids, which picIds reads. A sent post's pics are
 * checked against those ids through uploadUrl. send taps post, waits for the activity to finish
 * with result 1005 and returns the single posts row with the given title. Failure cases use Outage
 * to make an upload or the post request fail, then check that dialogs close and the post button
 * works again.
 */
package com.ixvitec.cin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.Wait;
import com.ixvitec.cin.activity.photo.AlbumActivity;
import com.ixvitec.cin.activity.photo.util.Bimp;
import com.ixvitec.cin.activity.photo.util.PublicWay;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.BackendServer;
import stub.Outage;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class PostActivity2Test {
	/**
	 * Posts are made by user 1 with tid 1, and the score and user_id checks read this user's row.
	 */
	private static final int USER = 1;
	private static final String TID = "1";

	@Before
	public void setUp() {
		BackendServer.start();
		CINAPP.getInstance().setUserId(USER);
		// The chosen pictures, Bimp.max and the activity list are static, so they are emptied
		// before each test.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		PublicWay.activityList.clear();
	}

	private PostActivity2 open(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostActivity2.class);
		intent.putExtra("tid", TID);
		if (id != null) {
			intent.putExtra("id", id);
		}
		return Robolectric.buildActivity(PostActivity2.class, intent).setup().get();
	}

	private static List<String> picIds() {
		// Splits the pics string and drops one empty entry: an empty string gives no ids, ",7"
		// gives [7] and "7,8" gives [7, 8].
		List<String> ids = new ArrayList<String>(Arrays.asList(CINAPP.getInstance().getPics().split(",")));
		ids.remove("");
		return ids;
	}

	private static void writePicture(File file) throws IOException {
		file.getParentFile().mkdirs();
		// A 12 by 8 PNG; the advanced test expects 12 as the stored picture width.
		ImageIO.write(new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	/** Taps the grid's add cell and picks one of the photo popup's buttons. */
	private static void pick(PostActivity2 activity, int button) {
		// The add cell comes after the chosen pictures, so its position equals their count; with
		// one picture it is at position 1.
		activity.findViewById(R.id.iv_post_photo).performClick();
		GridView grid = (GridView) activity.findViewById(R.id.noScrollgridview);
		int add = Bimp.tempSelectBitmap.size();
		grid.performItemClick(null, add, add);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The photo popup must be showing before one of its buttons is pressed.
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(button).performClick();
	}

	/** Takes a photo with the device's camera, which writes it where it was asked to. */
	private static void takePhoto(PostActivity2 activity) throws IOException {
		// Waits until the pics string holds one more id than before, meaning the upload has
		// finished.
		int before = picIds().size();
		shoot(activity);
		Wait.until("the upload", () -> picIds().size() == before + 1);
	}

	/**
	 * Does not wait for the upload, so the failed-upload test can use it too.
	 */
	private static void shoot(PostActivity2 activity) throws IOException {
		pick(activity, R.id.item_popupwindows_camera);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The activity names the file the camera must write; the picture is written there, and
		// RESULT_OK comes back with an empty intent.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(new File(out.getPath()));
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void chooseKind(PostActivity2 activity, int button) {
		activity.findViewById(R.id.btn_option).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/** Sends the post and returns the stand-in's row for it. */
	private static JsonObject send(PostActivity2 activity, String title) {
		activity.findViewById(R.id.btn_post).performClick();
		Wait.until("the post to be sent", activity::isFinishing);
		// A sent post finishes with result 1005 and type 1 in its result intent.
		assertEquals(1005, shadowOf(activity).getResultCode());
		assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("type"));
		// Tests put System.nanoTime into their titles, so exactly one row should match.
		List<JsonObject> rows = Store.where("posts", "title", title);
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	private static List<String> field(JsonArray rows, String name) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < rows.size(); i++) {
			// Collects one field of each object in the array, in order, as strings.
			values.add(rows.get(i).getAsJsonObject().get(name).getAsString());
		}
		return values;
	}

	private static String uploadUrl(String id) {
		// Looks up the upload row by an id taken from the pics string and returns its url.
		return Store.find("uploads", Integer.parseInt(id)).get("url").getAsString();
	}

	/** Puts a picture in the device's MediaStore, chooses it in the album and lets the album upload it. */
	private static void pickFromAlbum(PostActivity2 activity) throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "album.png");
		// The new MediaStore row's DATA column gives a file path, and the picture is written to
		// that path so the album has a real file to show.
		Uri inAlbum = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		String path;
		try (Cursor file = activity.getContentResolver().query(inAlbum, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			file.moveToFirst();
			path = file.getString(0);
		}
		writePicture(new File(path));
		pick(activity, R.id.item_popupwindows_Photo);
		Intent albumIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(AlbumActivity.class.getName(), albumIntent.getComponent().getClassName());
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		// Selects the grid cell whose adapter item equals this path, since the album lists its
		// items as paths.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (path.equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(null, i, i);
			}
		}
		album.findViewById(R.id.ok_button).performClick();
		// The album uploads its choice before it finishes; its RESULT_OK is then handed back to
		// the editor with no data.
		Wait.until("the album's upload", album::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		shadowOf(activity).receiveResult(albumIntent, Activity.RESULT_OK, null);
	}

	@Test
	public void newPostWithACameraPhotoAndAnAlbumPicture() throws IOException {
		PostActivity2 activity = open(null);
		takePhoto(activity);

		pickFromAlbum(activity);
		// A camera photo followed by an album picture: two pictures chosen, with their upload ids
		// in that order.
		assertEquals(2, Bimp.tempSelectBitmap.size());
		List<String> ids = picIds();

		String title = "camera and album " + System.nanoTime();
		type(activity, R.id.posttitle, title);
		type(activity, R.id.postcontent, "two pictures");
		// Score before sending; the post must add exactly the num it reports in its result.
		int score = Store.find("users", USER).get("score").getAsInt();
		JsonObject post = send(activity, title);
		int earned = Integer.parseInt(shadowOf(activity).getResultIntent().getStringExtra("num"));
		assertTrue(earned > 0);
		assertEquals(score + earned, Store.find("users", USER).get("score").getAsInt());
		assertEquals(USER, post.get("user_id").getAsInt());
		assertEquals(0, post.get("type").getAsInt());
		assertEquals("two pictures", post.get("content").getAsString());
		// pics keep the order in which pictures were added, each carrying its upload's url.
		assertEquals(Arrays.asList(uploadUrl(ids.get(0)), uploadUrl(ids.get(1))),
				field(post.getAsJsonArray("pics"), "img_url"));
		// Sending clears both the pics string and the chosen pictures.
		assertEquals("", CINAPP.getInstance().getPics());
		assertTrue(Bimp.tempSelectBitmap.isEmpty());
	}

	@Test
	public void votePostSendsItsOptions() {
		PostActivity2 activity = open(null);
		// btn_op2 makes a vote post and shows the option area.
		chooseKind(activity, R.id.btn_op2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_option).getVisibility());
		String title = "vote " + System.nanoTime();
		type(activity, R.id.posttitle, title);
		type(activity, R.id.postcontent, "which?");
		activity.findViewById(R.id.btn_post).performClick();
		// A vote with no options is refused with the toast 缺少参数 option; the dialog must close and
		// the post button must be usable again.
		Wait.until("refused without options", () -> "缺少参数 option".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(activity.findViewById(R.id.btn_post).isEnabled());

		activity.findViewById(R.id.btn_add_option).performClick();
		activity.findViewById(R.id.btn_add_option).performClick();
		ListView options = (ListView) activity.findViewById(R.id.lv_option);
		Wait.until("two option rows", () -> options.getChildCount() == 2);
		((EditText) options.getChildAt(0).findViewById(R.id.editText1)).setText("tea");
		((EditText) options.getChildAt(1).findViewById(R.id.editText1)).setText("coffee");
		// A third option row is added but left untouched, and it is expected to be sent as 选项.
		activity.findViewById(R.id.btn_add_option).performClick();

		JsonObject post = send(activity, title);
		assertEquals(1, post.get("type").getAsInt());
		assertEquals(Arrays.asList("tea", "coffee", "选项"), field(post.getAsJsonArray("vote"), "option"));
	}

	@Test
	public void advancedPostPairsEachPictureWithItsCaption() throws IOException {
		PostActivity2 activity = open(null);
		// btn_op3 makes an advanced post, with one caption row for each picture.
		chooseKind(activity, R.id.btn_op3);
		String title = "advanced " + System.nanoTime();
		type(activity, R.id.posttitle, title);
		takePhoto(activity);
		pickFromAlbum(activity);
		ListView captions = (ListView) activity.findViewById(R.id.postcontentlv);
		Wait.until("a caption row for each picture", () -> captions.getChildCount() == 2);
		((EditText) captions.getChildAt(0).findViewById(R.id.editText1)).setText("first");
		((EditText) captions.getChildAt(1).findViewById(R.id.editText1)).setText("second");
		// the list scrolls: the first row's view is used for the second
		captions.getAdapter().getView(1, captions.getChildAt(0), captions);
		// The title field is checked to still hold what was typed.
		assertEquals(title, text(activity, R.id.posttitle));

		// Topic/post fails this one time: the button must come back enabled and the dialog must
		// close, and the later send must still succeed.
		Outage.of("Topic/post");
		try {
			activity.findViewById(R.id.btn_post).performClick();
			Wait.until("the post button again", () -> activity.findViewById(R.id.btn_post).isEnabled());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Outage.end();
		}
		JsonObject post = send(activity, title);
		assertEquals(2, post.get("type").getAsInt());
		JsonArray pics = post.getAsJsonArray("pics");
		// Captions stay paired with their pictures in order despite the reused row view, and the
		// width is the 12 pixels that writePicture drew.
		assertEquals(Arrays.asList("first", "second"), field(pics, "img_remark"));
		assertEquals(12, pics.get(0).getAsJsonObject().get("width").getAsInt());
		String content = post.get("content").getAsString();
		// The content joins each caption with its picture's img tag, with < and > written as &lt;
		// and &gt; and each caption on its own line.
		assertTrue(content, content.startsWith("first&lt;img src='" + field(pics, "img_url").get(0) + "'/&gt;\nsecond"));
	}

	@Test
	public void editingLoadsThePostAndDropsARemovedPicture() throws IOException {
		// First writes a post with two photos, then reopens it by id for editing.
		PostActivity2 writer = open(null);
		takePhoto(writer);
		takePhoto(writer);
		String title = "to edit " + System.nanoTime();
		type(writer, R.id.posttitle, title);
		type(writer, R.id.postcontent, "first text");
		JsonObject post = send(writer, title);
		List<String> urls = field(post.getAsJsonArray("pics"), "img_url");

		PostActivity2 activity = open(post.get("id").getAsString());
		// The post has loaded once the title field shows the saved title.
		Wait.until("the post to load", () -> title.equals(text(activity, R.id.posttitle)));
		assertEquals("first text", text(activity, R.id.postcontent));
		assertEquals(2, Bimp.tempSelectBitmap.size());
		GridView grid = (GridView) activity.findViewById(R.id.noScrollgridview);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Two pictures plus the add cell make three grid children.
		Wait.until("the pictures and the add cell", () -> grid.getChildCount() == 3);
		grid.getChildAt(0).findViewById(R.id.item_grida_del).performClick();
		assertEquals(1, Bimp.tempSelectBitmap.size());
		ImageView shown = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_grida_image);
		// After the first picture is deleted, cell 0 loads the second url; the loader's key for
		// the view is that url followed by an underscore.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(shown).startsWith(urls.get(1) + "_"));

		type(activity, R.id.postcontent, "second text");
		JsonObject edited = send(activity, title);
		// Editing must update the same row rather than add a new one.
		assertEquals(post.get("id"), edited.get("id"));
		assertEquals("second text", edited.get("content").getAsString());
		assertEquals(urls.subList(1, 2), field(edited.getAsJsonArray("pics"), "img_url"));
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void emptyTitleOrContentIsRefusedBeforeAnyRequest() {
		PostActivity2 activity = open(null);
		// The refusal must happen before any request is made: no dialog, no new row, the button
		// still enabled and the activity still open.
		int posts = Store.table("posts").size();
		activity.findViewById(R.id.btn_post).performClick();
		// An empty title is reported first; once a title is typed, the empty content is reported.
		assertEquals(activity.getString(R.string.post_title_is_wrong), ShadowToast.getTextOfLatestToast());
		type(activity, R.id.posttitle, "no content");
		activity.findViewById(R.id.btn_post).performClick();
		assertEquals(activity.getString(R.string.post_content_is_wrong), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(activity.findViewById(R.id.btn_post).isEnabled());
		assertFalse(activity.isFinishing());
		assertEquals(posts, Store.table("posts").size());
	}

	@Test
	public void aFailedUploadClosesItsDialog() throws IOException {
		PostActivity2 activity = open(null);
		Outage.of("Topic/uploadImg");
		try {
			// Uses shoot rather than takePhoto, because here the upload never adds an id to wait
			// for.
			shoot(activity);
			Dialog uploading = ShadowDialog.getLatestDialog();
			// The upload dialog must close once the refused upload returns.
			Wait.until("the upload refused", () -> !uploading.isShowing());
		} finally {
			Outage.end();
		}
	}

	@Test
	public void aRemovedPictureIsNotSent() throws IOException {
		PostActivity2 activity = open(null);
		takePhoto(activity);
		takePhoto(activity);
		// The second photo's id is the one that should be kept.
		String kept = picIds().get(1);
		GridView grid = (GridView) activity.findViewById(R.id.noScrollgridview);
		Wait.until("the pictures and the add cell", () -> grid.getChildCount() == 3);
		// Deleting picture 0 also removes its id from the pics string.
		grid.getChildAt(0).findViewById(R.id.item_grida_del).performClick();
		assertEquals(Arrays.asList(kept), picIds());

		String title = "one removed " + System.nanoTime();
		type(activity, R.id.posttitle, title);
		type(activity, R.id.postcontent, "one left");
		JsonObject post = send(activity, title);
		assertEquals(Arrays.asList(uploadUrl(kept)), field(post.getAsJsonArray("pics"), "img_url"));
	}
}
