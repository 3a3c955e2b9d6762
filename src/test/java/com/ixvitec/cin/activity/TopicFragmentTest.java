/*
 * Tests the topic tab of MainActivity, which is reached by clicking btn_topic after setup. When
 * signed out it shows an empty state whose entries lead to LoginActivity or to a sign-in toast.
 * When signed in it fills the followed list and the other-topics list from Store, and shows an
 * unread-notice mark. Following a topic moves it between the lists, and the followed topics
 * survive a refresh that fails or is refused. Rows are added under the Store class lock, and
 * Outage.end runs in finally.
 */
package com.ixvitec.cin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.Wait;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.BackendServer;
import stub.Outage;
import stub.Reply;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class TopicFragmentTest {

	/**
	 * A new MainActivity is built for each call, so a second call reads the current Store state
	 * afresh.
	 */
	private static MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_topic).performClick();
		return main;
	}

	/**
	 * Inserts a two-column row for the user; here it makes topic_focus rows that point at an
	 * existing topic id.
	 */
	private static void row(String table, int uid, String field, int value) {
		synchronized (Store.class) {
			JsonObject row = new JsonObject();
			row.addProperty("user_id", uid);
			row.addProperty(field, value);
			Store.insert(table, row);
		}
	}

	/**
	 * Rows whose item is null are skipped. A test below expects one followed title yet reads row 1
	 * of that list for its rl_addfocus entry.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null) {
				titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.topic_item_title)).getText().toString());
			}
		}
		return titles;
	}

	/**
	 * Takes the oldest recorded start; if nothing was started, reading its component throws a
	 * NullPointerException.
	 */
	private static String next(MainActivity main) {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void signedOutTheEmptyStateAsksToSignIn() {
		BackendServer.start();
		CINAPP.getInstance().setUserId(-1);
		MainActivity main = main();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_nofocuslist).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.sv).getVisibility());
		main.findViewById(R.id.ll_addfocus).performClick();
		assertEquals(LoginActivity.class.getName(), next(main));
		main.findViewById(R.id.img_seek).performClick();
		assertEquals(LoginActivity.class.getName(), next(main));
		main.findViewById(R.id.img_notice).performClick();
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signedInShowsFollowedAndOtherTopicsAndTheUnreadMark() {
		int uid = TopicFixtures.signIn();
		// Topic 1, expected to be named 化工安全, becomes the one followed topic. Every other row in
		// the topics table forms the second list, hence the table size minus 1.
		row("topic_focus", uid, "topic_id", 1);
		JsonObject notice = new JsonObject();
		notice.addProperty("user_id", uid);
		notice.addProperty("is_read", 0);
		synchronized (Store.class) {
			Store.insert("notices", notice);
		}
		MainActivity main = main();
		ListView focus = (ListView) main.findViewById(R.id.lv_topic_focus);
		ListView others = (ListView) main.findViewById(R.id.lv_topic_nofocus);
		TextView mark = (TextView) main.findViewById(R.id.logo);
		Wait.until("both lists", () -> titles(focus).size() == 1 && others.getAdapter().getCount() > 0 && mark.getVisibility() == View.VISIBLE);
		assertEquals("[化工安全]", titles(focus).toString());
		assertEquals(Store.table("topics").size() - 1, others.getAdapter().getCount());
		View first = focus.getAdapter().getView(0, null, focus);
		// Both labels are computed from Store at assert time, so they hold whatever rows other
		// tests added to topic 1.
		assertEquals(Store.where("topic_focus", "topic_id", 1).size() + "人已关注", ((TextView) first.findViewById(R.id.topic_item_focusnum)).getText().toString());
		assertEquals(Store.where("posts", "tid", 1).size() + "条帖子", ((TextView) first.findViewById(R.id.topic_item_postnum)).getText().toString());
		first.performClick();
		Intent topic = shadowOf(main).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(1, topic.getIntExtra("tid", 0));
		others.getAdapter().getView(0, null, others).performClick();
		// The first unfollowed topic is expected to be tid 2.
		assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("tid", 0));
		focus.getAdapter().getView(1, null, focus).findViewById(R.id.rl_addfocus).performClick();
		assertEquals(AddFocusActivity.class.getName(), next(main));

		main.findViewById(R.id.img_notice).performClick();
		assertEquals(NotificationActivity.class.getName(), next(main));
		// Opening notifications is expected to mark the stored notice read. A fresh MainActivity
		// must then hide the mark once its list has loaded.
		Wait.until("the notices read", () -> notice.get("is_read").getAsInt() == 1);
		MainActivity again = main();
		Wait.until("the mark gone", () -> ((ListView) again.findViewById(R.id.lv_topic_nofocus)).getAdapter().getCount() > 0
				&& again.findViewById(R.id.logo).getVisibility() == View.GONE);
	}

	@Test
	public void followingFromTheOtherTopicsMovesItToTheFollowedOnes() {
		int uid = TopicFixtures.signIn();
		row("topic_focus", uid, "topic_id", 1);
		MainActivity main = main();
		ListView focus = (ListView) main.findViewById(R.id.lv_topic_focus);
		ListView others = (ListView) main.findViewById(R.id.lv_topic_nofocus);
		Wait.until("both lists", () -> titles(focus).size() == 1 && others.getAdapter().getCount() > 0);
		// 涂料交流 heads the unfollowed list. Following it from its row button must move it to the
		// followed list and add exactly one topic_focus row for topic 2.
		assertEquals("涂料交流", titles(others).get(0));
		others.getAdapter().getView(0, null, others).findViewById(R.id.btn_topic_focus).performClick();
		Wait.until("the topic moved", () -> titles(focus).contains("涂料交流"));
		assertFalse(titles(others).contains("涂料交流"));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Store.where("topic_focus", "user_id", uid).stream().filter(f -> f.get("topic_id").getAsInt() == 2).count());
	}

	@Test
	public void aFailedOrRefusedRefreshEndsAndKeepsTheFollowedTopics() {
		int uid = TopicFixtures.signIn();
		row("topic_focus", uid, "topic_id", 1);
		try {
			Outage.of("Topic/topicList");
			MainActivity main = main();
			ListView focus = (ListView) main.findViewById(R.id.lv_topic_focus);
			PullToRefreshScrollView sv = (PullToRefreshScrollView) main.findViewById(R.id.sv);
			// The refresh view is put into its refreshing state before the wait, so the wait
			// proves the failed loads end it. Two toasts are expected.
			sv.setRefreshing(false);
			Wait.until("the failed loads (resume and show) ended", () -> !sv.isRefreshing() && ShadowToast.shownToastCount() == 2);
			assertEquals("服务器正在维护中,请稍等", ShadowToast.getTextOfLatestToast());
			Outage.end();
			TopicActivityTest.pull(sv, true);
			Wait.until("the followed topic", () -> titles(focus).size() == 1);
			// A handler answering 400 with 获取失败 replaces the outage, so the next pull gets a
			// refusal. The followed topic must survive it.
			BackendServer.api("Topic/topicList", req -> Reply.error(400, "获取失败"));
			sv.setRefreshing(false);
			TopicActivityTest.pull(sv, true);
			Wait.until("the refused refresh ended", () -> !sv.isRefreshing());
			assertEquals("[化工安全]", titles(focus).toString());
		} finally {
			Outage.end();
		}
	}
}
