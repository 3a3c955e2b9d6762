/*
 * Exercises the post detail screen end to end under Robolectric against BackendServer. setUp seeds
 * a writer, a reader and a moderator of one topic, each test adds posts and comments through
 * Fixture, and open() starts the screen as one user and waits for the post and its first page of
 * comments. Helpers read the list's header view (the post) and its comment rows, wait for toasts,
 * drive ReplyActivity and open the moderator panel. Assertions check both the views and the rows
 * Store holds afterwards.
 */
package com.ixvitec.cin.activity;

import static com.ixvitec.cin.activity.Fixture.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.Wait;
import com.ixvitec.cin.view.WheelView;
import com.umeng.socialize.ShareAction;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.BackendServer;
import stub.Outage;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class PostInfoActivityTest {
	private JsonObject writer;
	private JsonObject reader;
	private JsonObject moderator;
	private JsonObject topic;
	/**
	 * Replaced by each open(): the screen, the post header view and the comment list.
	 */
	private PostInfoActivity activity;
	private View head;
	private ListView comments;

	@Before
	public void setUp() {
		BackendServer.start();
		writer = Fixture.user("作者");
		reader = Fixture.user("读者");
		moderator = Fixture.user("版主");
		topic = Fixture.topic("话题", 0, moderator, 0);
	}

	/** Opens the post as this user and waits for the post and its first page of comments. */
	private void open(JsonObject post, JsonObject user) {
		// Set before the activity is built, because the screen reads id and token from the
		// application object; the owner-only controls tested below change with this user.
		CINAPP.getInstance().setUserId(id(user));
		CINAPP.getInstance().setToken(user.get("token").getAsString());
		Intent intent = new Intent().putExtra("post", id(post));
		activity = Robolectric.buildActivity(PostInfoActivity.class, intent).setup().get();
		comments = (ListView) activity.findViewById(R.id.lv_comment);
		// Adapter position 0 is the post header and comments start at 1, which rows() and row()
		// account for.
		head = comments.getAdapter().getView(0, null, comments);
		Wait.until("the post", () -> post.get("title").getAsString().equals(text(R.id.item_title)));
		// A post with no comments counts as loaded once either empty-list prompt shows, so the
		// wait does not hang on zero rows.
		Wait.until("its comments", () -> rows() > 0 || head.findViewById(R.id.tv_addcomment).getVisibility() == View.VISIBLE
				|| head.findViewById(R.id.tv_floorcomment).getVisibility() == View.VISIBLE);
	}

	/**
	 * Looks in the header first, where the post fields live, then falls back to the activity for
	 * bottom-bar views.
	 */
	private String text(int id) {
		View view = head.findViewById(id);
		if (view == null) {
			view = activity.findViewById(id);
		}
		return ((TextView) view).getText().toString();
	}

	private int rows() {
		// Minus the header: an adapter count of 11 means 10 comments.
		return comments.getAdapter().getCount() - 1;
	}

	/** The comment row at this position, as the list would show it. */
	private View row(int position) {
		return comments.getAdapter().getView(position + 1, null, comments);
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Compares images by the drawable resource they were created from, so assertions can name
	 * resource ids.
	 */
	private static int drawn(ImageView image) {
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private static void waitToast(String text) {
		Wait.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Dated today, so it counts against the grader's allowance for the current day, as
	 * aGradeOverThePointsLeftTodayIsRefused relies on.
	 */
	private static JsonObject grade(JsonObject post, JsonObject user, int num) {
		JsonObject grade = new JsonObject();
		grade.addProperty("user_id", id(user));
		grade.addProperty("post_id", id(post));
		grade.addProperty("num", num);
		grade.addProperty("day", LocalDate.now().toString());
		return Fixture.add("grades", grade);
	}

	@Test
	public void readsAPostWithItsWriterPicturesAndGrading() {
		JsonObject post = Fixture.post(topic, writer, 0, "有图的帖子", "正文[一]", 2);
		grade(post, moderator, 5);
		open(post, reader);
		assertEquals("作者", text(R.id.item_source));
		// The expectation formats the same instant with the same pattern, so it matches in any
		// default time zone.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(1717228800000L), text(R.id.publish_time));
		// The brackets in the stored body must be gone from the shown text.
		assertEquals("正文一", text(R.id.item_content));
		assertEquals("当前柒币：5", text(R.id.tv_goldnum));
		assertEquals("1人评分", text(R.id.tv_gradenum));
		GridView pictures = (GridView) head.findViewById(R.id.item_img);
		assertEquals(2, pictures.getAdapter().getCount());
		// Clicking the second picture must open the pager at index 1 with the full URL list.
		pictures.performItemClick(null, 1, 0);
		Intent pager = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		ArrayList<String> urls = pager.getStringArrayListExtra("image_urls");
		assertEquals(post.getAsJsonArray("pics").get(1).getAsJsonObject().get("img_url").getAsString(), urls.get(1));
		assertEquals(1, pager.getIntExtra("image_index", -1));
	}

	@Test
	public void readsAVotePostAnHtmlPostAndAnAdvancedPost() {
		JsonObject vote = Fixture.post(topic, writer, 1, "投票", "选一个", 0, "甲", "乙");
		// Only the first option gets a count and a 100 percent share; the second, with no votes,
		// must hide its share column.
		vote.getAsJsonArray("vote").get(0).getAsJsonObject().addProperty("vote_count", 1);
		vote.getAsJsonArray("vote").get(0).getAsJsonObject().addProperty("vote_percent", 100);
		open(vote, reader);
		ListView options = (ListView) activity.findViewById(R.id.lv_option);
		assertEquals(View.VISIBLE, options.getVisibility());
		View first = options.getAdapter().getView(0, null, options);
		assertEquals("甲", rowText(first, R.id.textview1));
		assertEquals("100%", rowText(first, R.id.textview2));
		assertEquals(View.VISIBLE, first.findViewById(R.id.textview2).getVisibility());
		assertEquals(View.GONE, options.getAdapter().getView(1, null, options).findViewById(R.id.textview2).getVisibility());

		JsonObject htmlTopic = Fixture.topic("文章", 1, moderator, 0);
		// Posts of a type-1 topic render as HTML in the WebView, and the plain text view is
		// hidden.
		open(Fixture.post(htmlTopic, writer, 0, "网页帖", "<p>网页正文</p>", 0), reader);
		WebView web = (WebView) head.findViewById(R.id.web_content);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, head.findViewById(R.id.item_content).getVisibility());
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>网页正文</p>"));

		// Type-2 body: the escaped img tags are cut from the text, leaving one line per step, and
		// their two sources fill the picture grid.
		open(Fixture.post(topic, writer, 2, "图文帖", "第一步&lt;img src='http://app.example/img/9x9/s1.png'/&gt;\n"
				+ "第二步&lt;img src='http://app.example/img/9x9/s2.png'/&gt;", 0), reader);
		assertEquals("第一步\n第二步\n", text(R.id.item_content));
		GridView pictures = (GridView) head.findViewById(R.id.item_img);
		assertEquals(2, pictures.getAdapter().getCount());
	}

	/** Pulls the list up past its last row, as a finger would. */
	private void pullUp() {
		View pull = activity.findViewById(R.id.pull_view);
		// Scrolls to the last row and waits until it is visible, so the gesture starts from the
		// list's end.
		comments.setSelection(comments.getAdapter().getCount() - 1);
		Wait.until("the last row shown", () -> comments.getLastVisiblePosition() == comments.getAdapter().getCount() - 1);
		// The finger starts 10 px above the bottom edge, moves up 60 then 200 px and lifts, all
		// with one timestamp.
		float y = pull.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 60},
				{MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, y - step[1], 0));
		}
	}

	@Test
	public void showsCommentsFloorByFloorSortedPosterOnlyAndMoreOnPullingUp() {
		JsonObject post = Fixture.post(topic, writer, 0, "多评论", "正文", 0);
		JsonObject first = Fixture.comment(post, reader, "第一条", 0);
		// Replies to the first comment, so it becomes floor 2 and quotes floor 1.
		Fixture.comment(post, writer, "楼主答", id(first));
		// Floors 3 to 12, writer on even floors and reader on odd: twelve comments in all, more
		// than the first page of 10 holds.
		for (int i = 3; i <= 12; i++) {
			Fixture.comment(post, i % 2 == 0 ? writer : reader, "评论" + i, 0);
		}
		open(post, reader);
		assertEquals(10, rows());
		assertEquals("1楼", rowText(row(0), R.id.floor_comment));
		assertEquals("读者", rowText(row(0), R.id.puser_comment));
		View reply = row(1);
		assertEquals(View.VISIBLE, reply.findViewById(R.id.ll_bb).getVisibility());
		CharSequence quoted = ((TextView) reply.findViewById(R.id.b_user)).getText();
		assertEquals("读者:第一条", quoted.toString());
		ForegroundColorSpan[] spans = ((Spanned) quoted).getSpans(0, quoted.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		// The single color span ends at 3, covering the two-character name and the colon but not
		// the quoted text.
		assertEquals(3, ((Spanned) quoted).getSpanEnd(spans[0]));
		assertEquals(View.GONE, row(0).findViewById(R.id.ll_bb).getVisibility());
		// Called twice: the first call must scroll to the last comment, the second back to the
		// post at the top.
		activity.comment(null);
		Wait.until("the last comment shown", () -> comments.getLastVisiblePosition() == rows());
		activity.comment(null);
		Wait.until("the post shown", () -> comments.getFirstVisiblePosition() == 0);

		pullUp();
		// The pull loads the rest: 12 rows, with floor 12 last at row 11.
		Wait.until("the second page", () -> rows() == 12);
		assertEquals("12楼", rowText(row(11), R.id.floor_comment));
		activity.findViewById(R.id.ll_postcomment).performClick();
		// A thirteenth comment by the reader; after it the list goes back to a first page of 10.
		reply("第十三条");
		Wait.until("the first page again", () -> rows() == 10);

		head.findViewById(R.id.tv_sort).performClick();
		// Reversing the order puts floor 13 first.
		Wait.until("newest first", () -> "13楼".equals(rowText(row(0), R.id.floor_comment)));
		assertEquals("倒序", text(R.id.tv_sort));

		head.findViewById(R.id.btn_2).performClick();
		// Writer only: floor 2 plus the even floors 4 to 12 make six rows, still newest first, so
		// 12 leads and 2 ends.
		Wait.until("the poster's only", () -> rows() == 6);
		for (int i = 0; i < rows(); i++) {
			assertEquals("作者", rowText(row(i), R.id.puser_comment));
		}
		assertEquals("12楼", rowText(row(0), R.id.floor_comment));
		assertEquals("2楼", rowText(row(5), R.id.floor_comment));
	}

	/** Writes the reply in ReplyActivity (refused while empty) and hands its result back to the post. */
	private void reply(String text) {
		// Builds ReplyActivity from the intent the post screen started for a result, and later
		// feeds its result back on that same request.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		ReplyActivity replying = Robolectric.buildActivity(ReplyActivity.class, request).setup().get();
		replying.findViewById(R.id.btn_send).performClick();
		assertEquals("请填写评论内容！", ShadowToast.getTextOfLatestToast());
		assertFalse(replying.isFinishing());
		((TextView) replying.findViewById(R.id.et_send)).setText(text);
		replying.findViewById(R.id.btn_send).performClick();
		Wait.until("the reply sent", replying::isFinishing);
		Intent result = shadowOf(replying).getResultIntent();
		// The result carries the points gained as a string; the replies test then expects them as
		// "+2" in the popup.
		assertEquals("2", result.getStringExtra("num"));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
	}

	private static String poppedPoints() {
		// The newest popup window the application has shown; tv_money holds the signed point
		// change.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return ((TextView) popup.getContentView().findViewById(R.id.tv_money)).getText().toString();
	}

	@Test
	public void repliesToThePostAndToACommentWhichLandsUnderIt() {
		JsonObject post = Fixture.post(topic, writer, 0, "求回复", "正文", 0);
		open(post, reader);
		assertEquals(View.VISIBLE, head.findViewById(R.id.tv_addcomment).getVisibility());
		activity.findViewById(R.id.ll_postcomment).performClick();
		reply("沙发");
		Wait.until("the reply listed", () -> rows() == 1);
		assertEquals("沙发", rowText(row(0), R.id.content_comment));
		assertEquals("+2", poppedPoints());

		open(post, writer);
		row(0).findViewById(R.id.comment_comment).performClick();
		// Replying to a comment must pass the post id on to the reply screen.
		assertEquals(id(post), shadowOf(activity).peekNextStartedActivity().getIntExtra("postid", 0));
		reply("谢谢");
		Wait.until("the answer listed", () -> rows() == 2);
		View answer = row(1);
		assertEquals("谢谢", rowText(answer, R.id.content_comment));
		// The answer lands under the comment it quotes, and the quoted reader gets a type-2 notice
		// with its text.
		assertEquals("读者:沙发", rowText(answer, R.id.b_user));
		JsonObject notice = Store.where("notices", "user_id", id(reader)).get(0);
		assertEquals(2, notice.get("msg_type").getAsInt());
		assertEquals("谢谢", notice.get("comment_content").getAsString());
	}

	@Test
	public void likesThePostAndACommentAndCollectsAndUncollects() {
		JsonObject post = Fixture.post(topic, writer, 0, "点赞", "正文", 0);
		Fixture.comment(post, writer, "评论", 0);
		open(post, reader);
		ImageView zan = (ImageView) activity.findViewById(R.id.img_zan);
		activity.findViewById(R.id.ll_favirate).performClick();
		waitToast("点赞成功");
		assertEquals(R.drawable.htz1, drawn(zan));
		// Liking the post must leave the comment's like icon unchanged.
		assertEquals(R.drawable.htz, drawn((ImageView) row(0).findViewById(R.id.iv_like_comment)));
		row(0).findViewById(R.id.iv_like_comment).performClick();
		Wait.until("the comment liked", () -> "1".equals(rowText(row(0), R.id.like_comment)));
		assertEquals(R.drawable.htz3, drawn((ImageView) row(0).findViewById(R.id.iv_like_comment)));

		ImageView star = (ImageView) activity.findViewById(R.id.img_collect);
		activity.findViewById(R.id.ll_collect).performClick();
		waitToast("收藏成功");
		assertEquals(R.drawable.star1, drawn(star));
		assertEquals(1, Store.where("post_collects", "post_id", id(post)).size());
		activity.findViewById(R.id.ll_collect).performClick();
		waitToast("已取消收藏");
		assertEquals(R.drawable.star, drawn(star));
		assertEquals(0, Store.where("post_collects", "post_id", id(post)).size());

		// Reopening reads the state back from the backend: the post stays liked and the comment
		// keeps its count of 1.
		open(post, reader);
		assertEquals(R.drawable.htz1, drawn((ImageView) activity.findViewById(R.id.img_zan)));
		assertEquals("1", rowText(row(0), R.id.like_comment));
	}

	@Test
	public void votesOnceAndASecondVoteIsRefused() {
		JsonObject post = Fixture.post(topic, writer, 1, "投票", "选", 0, "甲", "乙");
		open(post, reader);
		ListView options = (ListView) activity.findViewById(R.id.lv_option);
		// One vote for the second option gives it 100 percent; the later click on the first is
		// refused and only one vote is stored.
		options.getAdapter().getView(1, null, options).performClick();
		waitToast("投票成功");
		Wait.until("the share shown", () -> "100%".equals(rowText(options.getAdapter().getView(1, null, options), R.id.textview2)));
		options.getAdapter().getView(0, null, options).performClick();
		waitToast("您已经投过票了");
		assertEquals(1, Store.where("post_votes", "post_id", id(post)).size());
	}

	private static int score(JsonObject user) {
		return user.get("score").getAsInt();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static void confirmDelete() {
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确认删除？", shadowOf(confirm).getMessage().toString());
		// The deletions below go ahead when the negative button is clicked.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void gradesAnotherPostWithStarsOnceAndOpensItsGraders() {
		JsonObject post = Fixture.post(topic, writer, 0, "评分", "正文", 0);
		open(post, reader);
		View grade = activity.findViewById(R.id.ll_grade);
		assertEquals(View.VISIBLE, grade.getVisibility());
		grade.performClick();
		Dialog stars = dialog();
		// A user who has graded nothing today starts with 20 points to give.
		assertTrue(((TextView) stars.findViewById(R.id.tv_context)).getText().toString().startsWith("您今日剩余20评论积分"));
		// The third star lights the stars up to it and leaves the fourth dark; confirming gives 3,
		// so the coin count, the writer's score and the grader row all read 3.
		stars.findViewById(R.id.img_grage3).performClick();
		assertEquals(R.drawable.ping1, drawn((ImageView) stars.findViewById(R.id.img_grage3)));
		assertEquals(R.drawable.ping0, drawn((ImageView) stars.findViewById(R.id.img_grage4)));
		stars.findViewById(R.id.btnConfirm_updata).performClick();
		waitToast("评分成功");
		Wait.until("the grade shown", () -> "1人评分".equals(text(R.id.tv_gradenum)));
		assertEquals("当前柒币：3", text(R.id.tv_goldnum));
		assertEquals(R.drawable.ping4, drawn((ImageView) activity.findViewById(R.id.img_grade_main)));
		assertEquals(3, score(writer));
		// A second grade of the same post is refused right away with a toast.
		grade.performClick();
		assertEquals("您已评过本贴", ShadowToast.getTextOfLatestToast());

		head.findViewById(R.id.rl_tograde).performClick();
		Intent graders = shadowOf(activity).getNextStartedActivity();
		assertEquals(GradeListActivity.class.getName(), graders.getComponent().getClassName());
		GradeListActivity list = Robolectric.buildActivity(GradeListActivity.class, graders).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.lv_gradelist);
		Wait.until("the graders", () -> rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("读者", rowText(row, R.id.tv_name));
		assertEquals("+3", rowText(row, R.id.tv_num));
		// With the grader request failing, a freshly built list screen must still close its
		// loading dialog.
		Outage.of("Topic/Scoredetail");
		try {
			Robolectric.buildActivity(GradeListActivity.class, graders).setup();
			Dialog loading = dialog();
			Wait.until("the loading dialog closed", () -> !loading.isShowing());
		} finally {
			Outage.end();
		}
	}

	@Test
	public void aGradeOverThePointsLeftTodayIsRefused() {
		JsonObject post = Fixture.post(topic, writer, 0, "评分", "正文", 0);
		// 18 of today's 20 points spent on another post leave 2, so three stars are refused on
		// picking and again on confirming; no grade is stored and the writer's score stays 0.
		grade(Fixture.post(topic, writer, 0, "早评过", "正文", 0), reader, 18);
		open(post, reader);
		activity.findViewById(R.id.ll_grade).performClick();
		Dialog stars = dialog();
		stars.findViewById(R.id.img_grage3).performClick();
		assertEquals("对不起，您剩余评分数不足", ShadowToast.getTextOfLatestToast());
		stars.findViewById(R.id.btnConfirm_updata).performClick();
		waitToast("您今日剩余评分不足");
		assertTrue(Store.where("grades", "post_id", id(post)).isEmpty());
		assertEquals(0, score(writer));
	}

	@Test
	public void sharesThePostThroughTheShareBoard() {
		JsonObject post = Fixture.post(topic, writer, 0, "分享", "正文", 1);
		open(post, reader);
		// ShareAction.SENT grows by one per share; the new entry holds title, body, share URL and
		// first picture at indexes 1 to 4.
		int before = ShareAction.SENT.size();
		activity.findViewById(R.id.ll_share).performClick();
		String[] sent = ShareAction.SENT.get(before);
		assertEquals("分享", sent[1]);
		assertEquals("正文", sent[2]);
		assertEquals("https://app.forum.example/index.php?s=/Share/detail/id/" + id(post) + "/is_mobile/1", sent[3]);
		assertEquals(post.getAsJsonArray("pics").get(0).getAsJsonObject().get("img_url").getAsString(), sent[4]);
		assertEquals(" 分享成功啦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCommenterDeletesTheirCommentAndTheWriterEditsOrDeletesThePost() {
		JsonObject post = Fixture.post(topic, writer, 0, "我的帖", "正文", 0);
		JsonObject mine = Fixture.comment(post, reader, "我的评论", 0);
		Fixture.comment(post, writer, "楼主的评论", 0);
		open(post, reader);
		// A reader sees no post delete button and a delete button only on their own comment, row
		// 0.
		assertEquals(View.GONE, head.findViewById(R.id.tv_delete_post).getVisibility());
		assertEquals(View.GONE, row(1).findViewById(R.id.tv_del_comment).getVisibility());
		row(0).findViewById(R.id.tv_del_comment).performClick();
		confirmDelete();
		Wait.until("the comment gone", () -> rows() == 1);
		// Deleting a comment takes back its 2 points.
		assertEquals("-2", poppedPoints());
		assertNull(Store.find("post_comments", id(mine)));

		open(post, writer);
		assertEquals(View.VISIBLE, head.findViewById(R.id.tv_delete_post).getVisibility());
		// The writer cannot grade their own post; the card button opens the editor with the post
		// id as a string.
		assertEquals(View.GONE, activity.findViewById(R.id.ll_grade).getVisibility());
		activity.findViewById(R.id.ll_mycard).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(PostActivity2.class.getName(), edit.getComponent().getClassName());
		assertEquals(id(post) + "", edit.getStringExtra("id"));
		head.findViewById(R.id.tv_delete_post).performClick();
		confirmDelete();
		Wait.until("the post closed", activity::isFinishing);
		// Deleting the post finishes the screen and hands back type 1 with the 5 points taken off.
		assertEquals(1001, shadowOf(activity).getResultCode());
		assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("type"));
		assertEquals("-5", shadowOf(activity).getResultIntent().getStringExtra("num"));
		assertNull(Store.find("posts", id(post)));
	}

	/** Opens the post as its topic's moderator, waits for the manage button and opens the manage panel. */
	private View manage(JsonObject post, JsonObject as) {
		open(post, as);
		View button = activity.findViewById(R.id.btn_manage);
		// The button shows some time after the screen opens, so it is waited for before the click.
		Wait.until("the manage button", () -> button.getVisibility() == View.VISIBLE);
		button.performClick();
		// The panel is a popup window; its content view is returned so tests can click its
		// buttons.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private void closedForReload() {
		// Each manage action that changes the post finishes the screen and returns type 1.
		Wait.until("the post closed", activity::isFinishing);
		assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("type"));
	}

	@Test
	public void aModeratorPinsAndMarksBestAndTheWriterIsNotified() {
		JsonObject post = Fixture.post(topic, writer, 0, "被置顶", "正文", 0);
		View panel = manage(post, moderator);
		assertEquals(View.GONE, activity.findViewById(R.id.ll_grade).getVisibility());
		TextView pin = (TextView) panel.findViewById(R.id.btn1);
		assertEquals("置顶", pin.getText().toString());
		pin.performClick();
		waitToast("置顶成功");
		closedForReload();
		// Pinning notifies the writer with message type 0, pointing at the post detail.
		assertEquals(1, post.get("is_top").getAsInt());
		JsonObject notice = Store.where("notices", "user_id", id(writer)).get(0);
		assertEquals(0, notice.get("msg_type").getAsInt());
		assertEquals(id(post), notice.get("detail_id").getAsInt());
		assertEquals(1, notice.get("is_detail").getAsInt());

		panel = manage(post, moderator);
		// Reopened, the same button offers to unpin; marking best sends the writer a second
		// notice.
		assertEquals("取消置顶", ((TextView) panel.findViewById(R.id.btn1)).getText().toString());
		panel.findViewById(R.id.btn2).performClick();
		waitToast("设为精华成功");
		closedForReload();
		assertEquals(1, post.get("is_honor").getAsInt());
		assertEquals(2, Store.where("notices", "user_id", id(writer)).size());
	}

	@Test
	public void aModeratorDeletesACommentMovesGradesByNumberAndDeletesThePost() {
		JsonObject post = Fixture.post(topic, writer, 0, "被管理", "正文", 0);
		Fixture.comment(post, reader, "违规评论", 0);
		JsonObject elsewhere = Fixture.topic("别处" + System.nanoTime(), 0, moderator, 0);
		View panel = manage(post, moderator);
		View medel = row(0).findViewById(R.id.tv_medel_comment);
		assertEquals(View.VISIBLE, medel.getVisibility());
		medel.performClick();
		confirmDelete();
		Wait.until("the comment gone", () -> rows() == 0);

		// btn6 opens a wheel of every stored topic in table order; the target's index is found by
		// identity, not by title.
		panel.findViewById(R.id.btn6).performClick();
		AlertDialog move = ShadowAlertDialog.getLatestAlertDialog();
		WheelView wheel = (WheelView) move.findViewById(R.id.wheel_view_wv);
		int index = 0;
		for (JsonObject t : Store.table("topics")) {
			if (t == elsewhere) {
				break;
			}
			index++;
		}
		// Runs pending main-looper work so the wheel rows are laid out; before that their height
		// is 0 and the scroll would stay on the first topic.
		ShadowLooper.idleMainLooper();
		int rowHeight = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
		// Scrolls by index rows: index 3 with 40 px rows scrolls 120 px, putting the target under
		// the selection.
		wheel.scrollTo(0, index * rowHeight);
		move.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("已移动到" + elsewhere.get("title").getAsString());
		assertEquals(id(elsewhere), post.get("tid").getAsInt());

		panel.findViewById(R.id.btn7).performClick();
		Dialog number = dialog();
		// Grading by number hides the star row; the typed 5 goes straight to the writer's score.
		assertEquals(View.GONE, number.findViewById(R.id.ll_img_grage).getVisibility());
		((TextView) number.findViewById(R.id.ed_grage)).setText("5");
		number.findViewById(R.id.btnConfirm_updata).performClick();
		waitToast("评分成功");
		assertEquals(5, score(writer));

		// btn3 deletes the post with no confirmation step before the wait.
		panel.findViewById(R.id.btn3).performClick();
		waitToast("删除成功");
		closedForReload();
		assertNull(Store.find("posts", id(post)));
	}

	@Test
	public void aModeratorActionByOneWhoIsNotAModeratorIsRefused() {
		JsonObject post = Fixture.post(topic, writer, 0, "置顶不了", "正文", 0);
		JsonObject former = Fixture.user("前版主");
		JsonObject row = new JsonObject();
		row.addProperty("topic_id", id(topic));
		row.addProperty("user_id", id(former));
		row.addProperty("small", 1);
		Fixture.add("moderators", row);
		// former is a moderator when the panel opens and loses that row before acting, so only the
		// action's own check can refuse it.
		View panel = manage(post, former);
		// Removes the row under the Store class lock, so it does not interleave with other code
		// synchronized on Store.
		synchronized (Store.class) {
			Store.table("moderators").remove(row);
		}
		panel.findViewById(R.id.btn1).performClick();
		waitToast("您不是本版版主，无权操作");
		// The refused action must leave the screen open and the post unpinned.
		assertFalse(activity.isFinishing());
		assertEquals(0, post.get("is_top").getAsInt());
	}
}
