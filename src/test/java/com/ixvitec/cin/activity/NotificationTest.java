/*
 * Exercises NotificationActivity, whose ViewPager shows replies at position 0 and notices at
 * position 1, each in a pull-to-refresh list. Tests fill Store's notices table through
 * MyContentRows.notice, using msg_type 2 for replies and 0 for notices. They open the activity
 * with a type extra and read rows only after list() has waited for the page fragment, its view and
 * the row count. The cases cover paging, opening and answering from a row, tab highlighting, and
 * loads that are refused for user id -1 or fail during an Outage.
 */
package com.ixvitec.cin.activity;

import static com.ixvitec.cin.activity.MyContentRows.page;
import static com.ixvitec.cin.activity.MyContentRows.pull;
import static com.ixvitec.cin.activity.MyContentRows.rows;
import static com.ixvitec.cin.activity.MyContentRows.settled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.BackendServer;
import stub.Outage;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private static final long T = 1500000000L;
	private int uid;

	@Before
	public void setUp() {
		BackendServer.start();
		uid = MyContentRows.user("收通知的人");
		CINAPP.getInstance().setUserId(uid);
	}

	/**
	 * Builds and sets up the activity with the given type extra, which decides the starting tab.
	 */
	private static NotificationActivity open(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
	}

	/**
	 * A page's fragment and its view exist only once the pager has made them, so both are waited
	 * for before rows waits for count rows.
	 */
	private static ListView list(NotificationActivity activity, int position, int count) {
		Wait.until("page " + position, () -> page(activity, position) != null && page(activity, position).getView() != null);
		return rows(MyContentRows.list(page(activity, position)), count);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int colour(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	/** Which tab is highlighted: its text and underline in img2, the other's in img3 and img1. */
	private static void assertHighlighted(NotificationActivity activity, int tab) {
		assertEquals(tab, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
		// Each entry pairs a tab's label with its underline image, indexed by pager position.
		int[][] tabs = {{R.id.tv_notice, R.id.img_notice}, {R.id.tv_message, R.id.img_message}};
		for (int i = 0; i < 2; i++) {
			assertEquals(colour(i == tab ? R.color.img2 : R.color.img3), ((TextView) activity.findViewById(tabs[i][0])).getCurrentTextColor());
			ColorDrawable line = (ColorDrawable) ((ImageView) activity.findViewById(tabs[i][1])).getDrawable();
			// The underline is read as a ColorDrawable, so it is expected to be set as a plain
			// colour.
			assertEquals(colour(i == tab ? R.color.img2 : R.color.img1), line.getColor());
		}
	}

	/**
	 * Body of a reply notice: is_replay 0 should show as (未回复), and topic_id and comment_id feed
	 * the row's open and reply buttons.
	 */
	private static JsonObject reply(String who, int post, int comment) {
		JsonObject n = new JsonObject();
		n.addProperty("username", who);
		n.addProperty("avatar", "");
		n.addProperty("topic_name", "我的提问");
		n.addProperty("comment_content", who + "的回答");
		n.addProperty("topic_content", "我的提问的内容");
		n.addProperty("is_replay", 0);
		n.addProperty("topic_id", post);
		n.addProperty("comment_id", comment);
		return n;
	}

	/**
	 * is_detail is 1 only when a detail id is given; with 0, tv_checkCard is hidden and tapping
	 * the row opens nothing.
	 */
	private static JsonObject notice(String title, int detail) {
		JsonObject n = new JsonObject();
		n.addProperty("title", title);
		n.addProperty("content", title + "的正文");
		n.addProperty("is_detail", detail == 0 ? 0 : 1);
		n.addProperty("detail_id", detail);
		return n;
	}

	@Test
	public void repliesToMeAndNoticesInTwoTabs() {
		int post = MyContentRows.post(uid, 1, "我的提问", T);
		// Eleven replies with times T to T+10 and comment ids 900 to 910; the newest one, from
		// 回答者10, carries 910.
		for (int i = 0; i < 11; i++) {
			MyContentRows.notice(uid, 2, T + i, reply("回答者" + i, post, 900 + i));
		}
		// The pinned notice at T+1 points at the post; the maintenance notice at T+2 is newer and
		// is therefore expected first.
		MyContentRows.notice(uid, 0, T + 1, notice("帖子被置顶", post));
		MyContentRows.notice(uid, 0, T + 2, notice("系统维护", 0));
		NotificationActivity activity = open(0);

		// The first page shows ten of the eleven replies; a pull up adds 回答者0 as row 10.
		ListView replies = list(activity, 0, 10);
		View row = replies.getChildAt(0);
		assertEquals("回答者10", text(row, R.id.username));
		assertEquals("我的提问", text(row, R.id.authname));
		assertEquals("回答者10的回答", text(row, R.id.tv_content));
		assertEquals("我的提问的内容", text(row, R.id.tv_comment_content));
		assertEquals("(未回复)", text(row, R.id.tv_comment));
		pull(page(activity, 0).getView().findViewById(R.id.sv), false);
		assertEquals("回答者0", text(rows(replies, 11).getChildAt(10), R.id.username));
		// Re-read after the load so that the clicks below reach the row the list shows now.
		row = replies.getChildAt(0);

		// tv_seek opens the topic; request code 1001 with num 3 should show a popup reading +3.
		row.findViewById(R.id.tv_seek).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(PostInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(post, open.getIntExtra("post", 0));
		shadowOf(activity).receiveResult(open, 1001, new Intent().putExtra("num", "3"));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("+3", text(popup.getContentView(), R.id.tv_money));
		// tv_reply passes the topic as postid and the newest reply's comment id, 900 + 10 = 910.
		row.findViewById(R.id.tv_reply).performClick();
		Intent reply = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(post, reply.getIntExtra("postid", 0));
		assertEquals(910, reply.getIntExtra("comment_id", 0));

		// Tapping ll_message switches the pager to page 1 and must move the highlight with it.
		activity.findViewById(R.id.ll_message).performClick();
		assertHighlighted(activity, 1);
		ListView notices = list(activity, 1, 2);
		assertEquals("系统维护", text(notices.getChildAt(0), R.id.title_notify));
		assertEquals("系统维护的正文", text(notices.getChildAt(0), R.id.content_notify));
		// The maintenance notice has no detail, so tapping it starts nothing, while the pinned
		// notice opens its post.
		assertEquals(View.GONE, notices.getChildAt(0).findViewById(R.id.tv_checkCard).getVisibility());
		notices.getChildAt(0).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(View.VISIBLE, notices.getChildAt(1).findViewById(R.id.tv_checkCard).getVisibility());
		notices.getChildAt(1).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(PostInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(post, detail.getIntExtra("post", 0));

		((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0);
		// Moving the pager with setCurrentItem must move the highlight as well, not only tapping a
		// tab.
		assertHighlighted(activity, 0);
	}

	@Test
	public void typeExtraOpensItsTabHighlighted() {
		// Type 3 starts on the notices tab and type 2 on the replies tab.
		assertHighlighted(open(3), 1);
		assertHighlighted(open(2), 0);
	}

	@Test
	public void aReplyToMyPostShowsUnderRepliesToMe() {
		// Another user answers the owner's post through ReplyActivity, which is expected to finish
		// once the reply has been sent.
		int post = MyContentRows.post(uid, 1, "等人回答的帖子", T);
		int replier = MyContentRows.user("热心人");
		CINAPP.getInstance().setUserId(replier);
		Intent write = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class).putExtra("postid", post);
		ReplyActivity replying = Robolectric.buildActivity(ReplyActivity.class, write).setup().get();
		((EditText) replying.findViewById(R.id.et_send)).setText("先查接地电阻");
		replying.findViewById(R.id.btn_send).performClick();
		Wait.until("the reply sent", replying::isFinishing);

		// Back as the owner, the reply should be the only row on page 0, and page 1 should stay
		// empty.
		CINAPP.getInstance().setUserId(uid);
		NotificationActivity activity = open(2);
		ListView replies = list(activity, 0, 1);
		View row = replies.getChildAt(0);
		assertEquals("热心人", text(row, R.id.username));
		assertEquals("等人回答的帖子", text(row, R.id.authname));
		assertEquals("先查接地电阻", text(row, R.id.tv_content));
		assertEquals("(未回复)", text(row, R.id.tv_comment));
		assertEquals(0, list(activity, 1, 0).getCount());

		// The owner answers from the row; ReplyActivity's result is passed back by hand, and its
		// num of 2 should show as +2.
		row.findViewById(R.id.tv_reply).performClick();
		Intent answer = shadowOf(activity).getNextStartedActivity();
		ReplyActivity answering = Robolectric.buildActivity(ReplyActivity.class, answer).setup().get();
		((EditText) answering.findViewById(R.id.et_send)).setText("谢谢");
		answering.findViewById(R.id.btn_send).performClick();
		Wait.until("the answer sent", answering::isFinishing);
		shadowOf(activity).receiveResult(answer, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("+2", text(popup.getContentView(), R.id.tv_money));
		// After a reload the row should read (回复); rows is called inside the wait so the row is
		// looked up again on each check.
		pull(page(activity, 0).getView().findViewById(R.id.sv), true);
		Wait.until("marked replied", () -> text(rows(replies, 1).getChildAt(0), R.id.tv_comment).equals("(回复)"));
	}

	@Test
	public void aPullAfterARefusedFirstLoadShowsTheListAndAFailedPullStops() {
		MyContentRows.notice(uid, 2, T, reply("回答者", 0, 0));
		MyContentRows.notice(uid, 0, T, notice("系统维护", 0));
		// With user id -1 both first loads are refused, but the pager still creates page 1.
		CINAPP.getInstance().setUserId(-1);
		NotificationActivity activity = open(0);
		Wait.until("both pages", () -> page(activity, 1) != null && page(activity, 1).getView() != null);
		CINAPP.getInstance().setUserId(uid);
		// On each page: a pull down as the owner shows the single row, then a refused pull down
		// and a failed pull up must each end the refresh.
		for (int i = 0; i < 2; i++) {
			View sv = page(activity, i).getView().findViewById(R.id.sv);
			pull(sv, true);
			list(activity, i, 1);
			settled(sv);
			CINAPP.getInstance().setUserId(-1);
			pull(sv, true);
			settled(sv);
			CINAPP.getInstance().setUserId(uid);
			// The finally block ends the outage even if the wait fails, so the next page and later
			// tests get a working backend.
			Outage.of("User/noticeList");
			try {
				pull(sv, false);
				settled(sv);
			} finally {
				Outage.end();
			}
		}
	}
}
