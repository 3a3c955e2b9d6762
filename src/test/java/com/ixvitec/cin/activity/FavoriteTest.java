/*
 * Drives the favourites screen against the backend server. setUp collects one article and ten
 * posts for a fresh user; each test opens FavoriteActivity, waits for the fragment in its
 * container to show rows, and then clicks, pulls and switches tabs. Collection times decide the
 * order: post i is collected at T + 1 + i and the article at T, so the newest post comes first and
 * the article sorts after every post, on the second page of the mixed first tab. The helpers only
 * read the list of the fragment shown at that moment, so each tab switch is followed by a wait for
 * a different list object. Outages and a user id of -1 make loads fail or be refused, and each
 * outage is ended in a finally block.
 */
package com.ixvitec.cin.activity;

import static com.ixvitec.cin.activity.MyContentRows.pull;
import static com.ixvitec.cin.activity.MyContentRows.rows;
import static com.ixvitec.cin.activity.MyContentRows.settled;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.Wait;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.BackendServer;
import stub.Outage;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
	/**
	 * Base collection time; only its order against the posts' times T + 1 + i matters to the row
	 * order the tests assert.
	 */
	private static final long T = 1500000000L;
	/**
	 * Id of the collected article; a click on the article row must pass this as the "id" extra.
	 */
	private static final int ARTICLE = 2;
	private int uid;
	/**
	 * Post ids in creation order, so posts[i] carries the title ending in i; posts[9], collected
	 * last, is the first row of both tabs.
	 */
	private final int[] posts = new int[10];

	@Before
	public void setUp() {
		BackendServer.start();
		uid = MyContentRows.user("收藏者");
		int writer = MyContentRows.user("写帖人");
		MyContentRows.collect(uid, "article_collects", ARTICLE, T);
		for (int i = 0; i < posts.length; i++) {
			// Each post is written at T - 100, before any collection, so only its collection time
			// sets its place.
			posts[i] = MyContentRows.post(writer, 3, "收藏的帖子" + i, T - 100);
			// Post 0 is collected at T + 1 and post 9 at T + 10, all later than the article.
			MyContentRows.collect(uid, "post_collects", posts[i], T + 1 + i);
		}
		// Signs the collector in; tests that set the id to -1 restore it from uid.
		CINAPP.getInstance().setUserId(uid);
	}

	private static ListView list(FavoriteActivity activity) {
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// Null while no fragment is attached or its view is not yet created, which is what the
		// waits poll for.
		return shown == null || shown.getView() == null ? null : MyContentRows.list(shown);
	}

	private static ListView shownRows(FavoriteActivity activity, int count) {
		Wait.until("the favourites", () -> list(activity) != null);
		return rows(list(activity), count);
	}

	private static List<String> titles(ListView list, int title) {
		List<String> titles = new ArrayList<String>();
		// getChildCount covers only the row views currently attached, so the titles reflect what
		// is laid out, not the whole adapter.
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(title)).getText().toString());
		}
		return titles;
	}

	private static List<Integer> collected(int uid) {
		List<Integer> ids = new ArrayList<Integer>();
		// Reads under the Store class lock, the same lock the fixture helpers take when inserting.
		synchronized (Store.class) {
			for (JsonObject row : Store.where("post_collects", "user_id", uid)) {
				ids.add(row.get("post_id").getAsInt());
			}
		}
		return ids;
	}

	@Test
	public void favouritesInTwoTabsOpenPageAndEdit() {
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView all = shownRows(activity, 10);
		assertEquals("收藏的帖子9", titles(all, R.id.item_title).get(0));
		pull(activity.findViewById(R.id.sv), false);
		// The pull brings in an eleventh row, the article, which was collected at T, before every
		// post.
		rows(all, 11);
		assertEquals("乙烯装置检修季来临", titles(all, R.id.item_title).get(10));

		all.getChildAt(10).performClick();
		Intent article = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArtileActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(ARTICLE, article.getIntExtra("id", 0));
		// Row 0 is post 9; its intent carries the post id as a serializable extra, compared here
		// with the boxed posts[9].
		all.getChildAt(0).performClick();
		Intent post = shadowOf(activity).getNextStartedActivity();
		assertEquals(PostInfoActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(posts[9], post.getSerializableExtra("post"));

		activity.findViewById(R.id.ll_message).performClick();
		// Comparing with the old list makes the wait end only once the posts tab's own fragment
		// has its view.
		Wait.until("the posts tab", () -> list(activity) != all && list(activity) != null);
		ListView mine = shownRows(activity, 10);
		assertEquals("收藏的帖子9", titles(mine, R.id.posttitle).get(0));
		assertEquals("写帖人", ((TextView) mine.getChildAt(0).findViewById(R.id.authname)).getText().toString());
		TextView edit = (TextView) activity.findViewById(R.id.tv_edit);
		assertEquals(View.GONE, mine.getChildAt(0).findViewById(R.id.list_item_delete).getVisibility());
		edit.performClick();
		assertEquals("取消", edit.getText().toString());
		// Delete buttons start GONE and show after the edit toggle, which also switches the label
		// between "编辑" and "取消".
		Wait.until("delete buttons", () -> mine.getChildAt(0).findViewById(R.id.list_item_delete).getVisibility() == View.VISIBLE);
		mine.getChildAt(0).findViewById(R.id.list_item_delete).performClick();
		// Deleting row 0 removes post 9 and leaves posts 8 down to 0, the titles postTitles(8)
		// builds.
		Wait.until("the uncollected post gone", () -> titles(mine, R.id.posttitle).equals(postTitles(8)));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());

		activity.findViewById(R.id.ll_notice).performClick();
		Wait.until("the first tab again", () -> list(activity) != mine && list(activity) != null);
		// The first tab loads again without post 9, so post 8 leads.
		assertEquals("收藏的帖子8", titles(shownRows(activity, 10), R.id.item_title).get(0));
	}

	/** The titles of the collected posts from this one down to the first. */
	private static List<String> postTitles(int from) {
		List<String> titles = new ArrayList<String>();
		// Counts down to match the newest-first rows; starting from 8 gives nine titles.
		for (int i = from; i >= 0; i--) {
			titles.add("收藏的帖子" + i);
		}
		return titles;
	}

	@Test
	public void uncollectingRemovesExactlyThatRow() {
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView all = shownRows(activity, 10);
		activity.findViewById(R.id.tv_edit).performClick();
		Wait.until("delete buttons", () -> all.getChildAt(5).findViewById(R.id.list_item_favorite_delete).getVisibility() == View.VISIBLE);
		// Row 5 of the newest-first list is post 4, since rows 0 to 9 hold posts 9 down to 0.
		all.getChildAt(5).findViewById(R.id.list_item_favorite_delete).performClick();
		// The titles are copied right after the click, before the row goes, so the expected list
		// is the current page minus post 4, with the article moving up into the freed tenth slot.
		List<String> left = titles(all, R.id.item_title);
		left.remove("收藏的帖子4");
		left.add("乙烯装置检修季来临");
		Wait.until("exactly that row gone", () -> titles(all, R.id.item_title).equals(left));
		List<Integer> kept = new ArrayList<Integer>();
		for (int post : posts) {
			kept.add(post);
		}
		// Removes by value through Integer.valueOf; a plain int would remove the element at that
		// index instead.
		kept.remove(Integer.valueOf(posts[4]));
		assertEquals(kept, collected(uid));

		// Once post 4 has gone, index 9 holds the article; uncollecting it must leave the post
		// collections unchanged.
		all.getChildAt(9).findViewById(R.id.list_item_favorite_delete).performClick();
		left.remove("乙烯装置检修季来临");
		Wait.until("the article gone", () -> titles(all, R.id.item_title).equals(left));
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(kept, collected(uid));
	}

	@Test
	public void anUncollectAnsweredAfterTheTabChangedIsShown() {
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView all = shownRows(activity, 10);
		activity.findViewById(R.id.tv_edit).performClick();
		all.getChildAt(0).findViewById(R.id.list_item_favorite_delete).performClick();
		activity.findViewById(R.id.ll_message).performClick();
		// The delete is answered after the switch to the posts tab, and the test passes only if
		// its toast is still shown.
		Wait.until("the answer shown", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPullAfterARefusedFirstLoadShowsTheList() {
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		// Runs the same refused-then-pulled steps on each tab; clicking ll_notice while it is
		// already shown must still bring a fresh list.
		for (int tab : new int[] {R.id.ll_notice, R.id.ll_message}) {
			ListView before = shownRows(activity, 10);
			// With id -1 the new tab's first load is refused, so its list starts without rows.
			CINAPP.getInstance().setUserId(-1);
			activity.findViewById(tab).performClick();
			Wait.until("the tab again", () -> list(activity) != before && list(activity) != null);
			CINAPP.getInstance().setUserId(uid);
			pull(activity.findViewById(R.id.sv), true);
			shownRows(activity, 10);
			// Waits for the pull to finish before the next tab is tried.
			settled(activity.findViewById(R.id.sv));
		}
	}

	@Test
	public void aFailedOrRefusedPullStopsAndKeepsItsPage() {
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView all = shownRows(activity, 10);
		View sv = activity.findViewById(R.id.sv);
		CINAPP.getInstance().setUserId(-1);
		pull(sv, false);
		settled(sv);
		CINAPP.getInstance().setUserId(uid);
		// Requests to this path fail until Outage.end, which the finally runs even if the pull
		// checks throw.
		Outage.of("Topic/getmyarticle");
		try {
			pull(sv, false);
			settled(sv);
		} finally {
			Outage.end();
		}
		pull(sv, false);
		// After the refused and the failed pull, the next pull still fetches the second page and
		// the eleventh row shows, so neither failure moved the page on.
		rows(all, 11);

		activity.findViewById(R.id.ll_message).performClick();
		Wait.until("the posts tab", () -> list(activity) != all && list(activity) != null);
		shownRows(activity, 10);
		Outage.of("Topic/myCollect");
		try {
			pull(activity.findViewById(R.id.sv), true);
			settled(activity.findViewById(R.id.sv));
		} finally {
			Outage.end();
		}
	}
}
