/*
 * Exercises TopicActivity, opened with a tid and isFocus 0, against topics and posts seeded
 * through TopicFixtures. It checks the header counts and the post list, paged ten at a time with
 * the newest first. It also covers a pinned post shown in its own list, reload and load-more
 * driven by calling the pull-to-refresh listener directly, and the points popup on return from a
 * post. Further tests cover the essay web page and its JavaScript bridge, following a topic, and
 * the screens each button opens. Outages set with Outage.of are ended in finally blocks, and the
 * static helpers are reused by TopicFragmentTest.
 */
package com.ixvitec.cin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.Wait;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.Outage;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

	/**
	 * Builds the activity and runs it through create, start and resume before returning it, so its
	 * first load has already been requested.
	 */
	static TopicActivity open(int tid) {
		return Robolectric.buildActivity(TopicActivity.class, new Intent().putExtra("tid", tid).putExtra("isFocus", 0)).setup().get();
	}

	/**
	 * Builds each row as a fresh view with no recycled view passed in, then reads the text of the
	 * given child. Rows the ListView has not laid out are read as well.
	 */
	static List<String> titles(ListView list, int view) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(view)).getText().toString());
		}
		return titles;
	}

	/** Plays a pull on the page: down (reload) or up (more). */
	static void pull(View sv, boolean down) {
		// The listener is read from the library's private mOnRefreshListener2 field, so a pull
		// runs without touch events; null is passed as the refresh view argument.
		PullToRefreshBase.OnRefreshListener2<?> listener = ReflectionHelpers.getField(sv, "mOnRefreshListener2");
		if (down) {
			listener.onPullDownToRefresh(null);
		} else {
			listener.onPullUpToRefresh(null);
		}
	}

	/**
	 * Robolectric removes the start it returns, so successive calls return successive intents, or
	 * null once none are left.
	 */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A picture post (type 2) whose image tag closes with " /&gt;". */
	static void picturePost(int tid, String title) {
		// Rewrites a post just inserted by the fixtures, under the Store lock, into type 2 with
		// content whose image tag is HTML-escaped. The last test expects such a post to still be
		// listed.
		synchronized (Store.class) {
			JsonObject post = Store.find("posts", TopicFixtures.post(tid, title));
			post.addProperty("type", 2);
			post.addProperty("content", "第一步&lt;img src='http://app.example/img/640x360/p.png' /&gt;\n第二步");
		}
	}

	@Test
	public void showsTheTopicItsPostsTenAPageAndItsEssayPage() throws Exception {
		TopicFixtures.signIn();
		String[] posts = new String[12];
		for (int i = 0; i < posts.length; i++) {
			posts[i] = "帖子" + i;
		}
		// Twelve posts are created, 帖子0 the oldest and 帖子11 the newest. The first page holds ten
		// with 帖子11 on top, and a pull up adds the last two for a count of 12.
		int tid = TopicFixtures.topic("换热器", 0, posts);
		TopicActivity topic = open(tid);
		ListView list = (ListView) topic.findViewById(R.id.lv_post);
		Wait.until("the header and first page", () -> ((TextView) topic.findViewById(R.id.topic_title)).length() > 0 && list.getAdapter().getCount() > 0);
		assertEquals("换热器", ((TextView) topic.findViewById(R.id.topic_title)).getText().toString());
		assertEquals("0人已关注", ((TextView) topic.findViewById(R.id.topic_focusnum)).getText().toString());
		assertEquals("12条帖子", ((TextView) topic.findViewById(R.id.topic_postnum)).getText().toString());
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("帖子11", titles(list, R.id.posttitle).get(0));
		pull(topic.findViewById(R.id.sv), false);
		Wait.until("the second page", () -> list.getAdapter().getCount() == 12);

		list.getAdapter().getView(0, null, list).performClick();
		Intent post = next(topic);
		assertEquals(PostInfoActivity.class.getName(), post.getComponent().getClassName());
		// Returning RESULT_OK with num "5" and type "1" from the post screen is expected to show
		// the points popup as +5. It is also expected to reload the list back to its first ten
		// posts.
		shadowOf(topic).receiveResult(post, Activity.RESULT_OK, new Intent().putExtra("num", "5").putExtra("type", "1"));
		PopupWindow points = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(points.isShowing());
		assertEquals("+5", ((TextView) points.getContentView().findViewById(R.id.tv_money)).getText().toString());
		Wait.until("the list reloaded", () -> list.getAdapter().getCount() == 10);

		topic.findViewById(R.id.ll_essay).performClick();
		assertEquals(View.VISIBLE, topic.findViewById(R.id.rl_wrapweb).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		View web = topic.findViewById(R.id.webview);
		// The essay page loads a fixed URL ending in the topic id. Its topic_article interface is
		// fetched from the shadow, and article_info is invoked by reflection with 7; setAccessible
		// covers an interface class that is not public. The call must start PostInfoActivity with
		// post extra 7.
		assertEquals("https://app.forum.example/index.php/Api2/topic/postList/display/1/topic_type/1/tid/" + tid, shadowOf((WebView) web).getLastLoadedUrl());
		Object page = shadowOf((WebView) web).getJavascriptInterface("topic_article");
		Method open = page.getClass().getMethod("article_info", int.class);
		open.setAccessible(true);
		open.invoke(page, 7);
		Intent article = next(topic);
		assertEquals(PostInfoActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(7, article.getIntExtra("post", 0));
	}

	@Test
	public void followsSearchesShowsItsInfoAndWritesOnlySignedIn() {
		int uid = TopicFixtures.signIn();
		int tid = TopicFixtures.topic("储运", 0, "装车");
		TopicActivity topic = open(tid);
		TextView followers = (TextView) topic.findViewById(R.id.topic_focusnum);
		Button focus = (Button) topic.findViewById(R.id.btn_focus);
		Wait.until("the header", () -> followers.length() > 0);
		focus.performClick();
		// The follow button toggles. The first click adds a topic_focus row for the user and shows
		// the gx background; the second brings the count back to 0 and shows wgx.
		Wait.until("followed", () -> "1人已关注".equals(followers.getText().toString()));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(uid, Store.where("topic_focus", "topic_id", tid).get(0).get("user_id").getAsInt());
		assertEquals(R.drawable.gx, shadowOf(focus.getBackground()).getCreatedFromResId());
		focus.performClick();
		Wait.until("unfollowed", () -> "0人已关注".equals(followers.getText().toString()));
		assertEquals(R.drawable.wgx, shadowOf(focus.getBackground()).getCreatedFromResId());

		topic.findViewById(R.id.img_seek).performClick();
		Intent seek = next(topic);
		assertEquals(SeekCardActivity.class.getName(), seek.getComponent().getClassName());
		assertEquals(String.valueOf(tid), seek.getStringExtra("tid"));
		topic.findViewById(R.id.topic).performClick();
		Intent info = next(topic);
		assertEquals(TopicInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(tid, info.getIntExtra("tid", 0));
		// jumpPost and jumpPostEssay are called directly with a null view. A signed-in user gets
		// the writing screens, with the tid passed as a string; after setUserId(-1) both go to
		// LoginActivity instead.
		topic.jumpPost(null);
		Intent write = next(topic);
		assertEquals(PostActivity2.class.getName(), write.getComponent().getClassName());
		assertEquals(String.valueOf(tid), write.getStringExtra("tid"));
		topic.jumpPostEssay(null);
		assertEquals(PostEssayActivity.class.getName(), next(topic).getComponent().getClassName());

		CINAPP.getInstance().setUserId(-1);
		topic.jumpPost(null);
		assertEquals(LoginActivity.class.getName(), next(topic).getComponent().getClassName());
		topic.jumpPostEssay(null);
		assertEquals(LoginActivity.class.getName(), next(topic).getComponent().getClassName());
	}

	@Test
	public void aPinnedPostShowsOnlyAboveTheRest() {
		TopicFixtures.signIn();
		// A title starting with ! is stored as pinned and without the !. Here one post goes to the
		// pinned list and the other two go to the main list, newest first.
		int tid = TopicFixtures.topic("管廊", 0, "普通一", "!置顶帖", "普通二");
		TopicActivity topic = open(tid);
		ListView pinned = (ListView) topic.findViewById(R.id.post);
		ListView rest = (ListView) topic.findViewById(R.id.lv_post);
		// Round one checks the first load and round two the state after a pull-down reload. The
		// reload must leave the pinned post out of the main list and must not duplicate the other
		// two.
		for (int round = 0; round < 2; round++) {
			Wait.until("the posts", () -> rest.getAdapter().getCount() == 2);
			assertEquals("[置顶帖]", titles(pinned, R.id.topic_essence).toString());
			assertEquals("[普通二, 普通一]", titles(rest, R.id.posttitle).toString());
			pull(topic.findViewById(R.id.sv), true);
		}
	}

	@Test
	public void aFailedOrRefusedLoadEndsTheLoadingAndKeepsThePosts() {
		TopicFixtures.signIn();
		int tid = TopicFixtures.topic("法兰", 0, "垫片选用");
		try {
			// With Topic/postList under Outage, the first load is expected to close the loading
			// dialog and show the maintenance toast.
			Outage.of("Topic/postList");
			TopicActivity topic = open(tid);
			Wait.until("the loading closed", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("服务器正在维护中,请稍等", ShadowToast.getTextOfLatestToast());
			Outage.end();
			ListView list = (ListView) topic.findViewById(R.id.lv_post);
			PullToRefreshScrollView sv = (PullToRefreshScrollView) topic.findViewById(R.id.sv);
			pull(sv, true);
			Wait.until("the posts", () -> list.getAdapter().getCount() == 1);
			Outage.of("Topic/postList");
			// setRefreshing(false) enters the refreshing state without scrolling. Waiting for it
			// to clear proves a failed reload still ends the pull and keeps the one post already
			// listed.
			sv.setRefreshing(false);
			pull(sv, true);
			Wait.until("the pull ended", () -> !sv.isRefreshing());
			assertEquals("[垫片选用]", titles(list, R.id.posttitle).toString());
		} finally {
			Outage.end();
		}
		// This tid has no topic row, so after the dialog closes the 话题不存在 toast is expected.
		open(99999);
		Wait.until("the loading closed", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("话题不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPicturePostWhoseTagClosesOtherwiseIsListed() {
		TopicFixtures.signIn();
		int tid = TopicFixtures.topic("仪表", 0);
		picturePost(tid, "校验步骤");
		TopicActivity topic = open(tid);
		ListView list = (ListView) topic.findViewById(R.id.lv_post);
		Wait.until("the post", () -> list.getAdapter().getCount() == 1);
		assertEquals("[校验步骤]", titles(list, R.id.posttitle).toString());
	}
}
