/*
 * Covers a media account's article list (DingYueListActivity), the subscriptions list
 * (SubscribeActivity), the profile page and the unread badge of DingYueAdapter against the backend
 * server. Pulls are started by reading the private refresh listener out of the
 * PullToRefreshListView and calling it, not by gestures, and rows are checked by asking an adapter
 * for a fresh view. Paging is checked through the size of newsList: media 4 fills ten rows and
 * then two more, and a page shorter than ten ends paging. Failures come from unknown ids or
 * outages, and each one must end both the loading dialog and the pull.
 */
package com.ixvitec.cin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.Wait;
import com.ixvitec.cin.bean.DingYueEntity;
import com.ixvitec.cin.bean.NewsEntity;
import com.ixvitec.cin.news.Constants;
import com.ixvitec.cin.news.DingYueAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.BackendServer;
import stub.Outage;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	@Before
	public void setUp() {
		BackendServer.start();
	}

	/**
	 * media_id is passed as a String and isFocus as an int; waiting for mAdapter to be set lets
	 * callers read newsList straight away.
	 */
	private static DingYueListActivity mediaPage(String mediaId, int isFocus) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DingYueListActivity.class)
				.putExtra("media_id", mediaId).putExtra("isFocus", isFocus);
		DingYueListActivity activity = Robolectric.buildActivity(DingYueListActivity.class, intent).setup().get();
		Wait.until("the articles", () -> activity.mAdapter != null);
		return activity;
	}

	private static PullToRefreshListView pullView(Activity activity) {
		return (PullToRefreshListView) activity.findViewById(R.id.prlv);
	}

	private static OnRefreshListener2<ListView> pull(Activity activity) {
		// The listener lives in a private field; calling it directly runs the same code a pull
		// gesture would.
		return ReflectionHelpers.getField(pullView(activity), "mOnRefreshListener2");
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The row the list shows for this entity. */
	private static View row(DingYueListActivity activity, int position) {
		// A null convertView makes the adapter build and bind a new row, apart from whatever the
		// list has laid out.
		return activity.mAdapter.getView(position, null, activity.mListView);
	}

	@Test
	public void mediaPageListsTenAPageFollowsAndShowsTheProfile() {
		CINAPP.getInstance().setUserId(4);
		DingYueListActivity activity = mediaPage("4", 0);
		assertEquals(10, activity.newsList.size());
		assertEquals("仪表风系统优化", activity.newsList.get(0).getTitle());
		View first = row(activity, 0);
		assertEquals("仪表风系统优化", text(first, R.id.item_title));
		assertEquals("石化装备", text(first, R.id.item_source));
		first.performClick();
		Intent article = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArtileActivity.class.getName(), article.getComponent().getClassName());
		// The row's click opens the article by its id, which is 24 for the first row of media 4.
		assertEquals(24, article.getIntExtra("id", 0));

		pull(activity).onPullUpToRefresh(pullView(activity));
		// The second page adds two rows, 10 + 2 = 12; a pull down then reloads from the first page
		// and drops back to 10.
		Wait.until("the second page", () -> activity.newsList.size() == 12);
		pull(activity).onPullDownToRefresh(pullView(activity));
		Wait.until("the first page again", () -> activity.newsList.size() == 10);

		TextView focus = (TextView) activity.findViewById(R.id.focus_tv);
		assertEquals("关注", focus.getText().toString());
		focus.performClick();
		// Following and unfollowing change the label only after the server answers, hence the
		// waits.
		Wait.until("followed", () -> "已关注".equals(focus.getText().toString()));
		focus.performClick();
		Wait.until("unfollowed", () -> "关注".equals(focus.getText().toString()));

		activity.findViewById(R.id.user_iv).performClick();
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
		UserActivity user = Robolectric.buildActivity(UserActivity.class, profile).setup().get();
		View root = user.getWindow().getDecorView();
		// The profile loads asynchronously; a non-empty name shows that it has arrived.
		Wait.until("the profile", () -> text(root, R.id.name_tv).length() > 0);
		assertEquals("石化装备", text(root, R.id.name_tv));
		assertEquals("石化设备与工程的专业报道。", text(root, R.id.jieshao_tv));
		assertEquals("4", text(root, R.id.id_tv));
		assertEquals("022-80000004", text(root, R.id.tel_tv));
		user.findViewById(R.id.go_tv).performClick();
		// go_tv opens MainActivity and closes the profile.
		assertEquals(MainActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
		assertTrue(user.isFinishing());
	}

	@Test
	public void aShortPageStopsThePaging() {
		DingYueListActivity activity = mediaPage("4", 0);
		pull(activity).onPullUpToRefresh(pullView(activity));
		Wait.until("the second page", () -> activity.newsList.size() == 12);
		// The second page had only two rows, fewer than ten, so this pull fetches nothing more.
		pull(activity).onPullUpToRefresh(pullView(activity));
		Object footer = ReflectionHelpers.callInstanceMethod(pullView(activity), "getFooterLayout");
		// The footer's refreshing label turns into the end-of-list text; String.valueOf reads it
		// whatever CharSequence type the field holds.
		Wait.until("the end of the list", () -> "没有更多数据了".equals(String.valueOf((Object) ReflectionHelpers.getField(footer, "mRefreshingLabel"))));
		assertEquals(12, activity.newsList.size());
		// page stays at 2 because the last pull added no page.
		assertEquals(2, (int) ReflectionHelpers.getField(activity, "page"));
	}

	@Test
	public void aWideSingleCoverMakesALargeRow() {
		DingYueListActivity activity = mediaPage("1", 0);
		Map<Integer, Integer> rows = new HashMap<Integer, Integer>();
		// Maps each article id to its row position, since the checks below look articles up by id.
		for (int i = 0; i < activity.newsList.size(); i++) {
			rows.put(activity.newsList.get(i).getId(), i);
		}
		// Article 1's cover is 800x400, article 4's 760x380: both wide enough here (360).
		for (int id : new int[] {1, 4}) {
			assertTrue(activity.newsList.get(rows.get(id)).getIsLarge());
			// A large row shows the large image and hides the right-hand thumbnail; a small row
			// does the reverse.
			assertEquals(View.VISIBLE, row(activity, rows.get(id)).findViewById(R.id.large_image).getVisibility());
			assertEquals(View.GONE, row(activity, rows.get(id)).findViewById(R.id.right_image).getVisibility());
		}
		View small = row(activity, rows.get(2));
		assertFalse(activity.newsList.get(rows.get(2)).getIsLarge());
		assertEquals(View.GONE, small.findViewById(R.id.large_image).getVisibility());
		assertEquals(View.VISIBLE, small.findViewById(R.id.right_image).getVisibility());
		View three = row(activity, rows.get(3));
		// Article 3's row shows the image layout instead of the right-hand thumbnail.
		assertEquals(View.VISIBLE, three.findViewById(R.id.item_image_layout).getVisibility());
		assertEquals(View.GONE, three.findViewById(R.id.right_image).getVisibility());

		// The news lists ask for 400: article 4's cover is not wide enough there.
		ArrayList<NewsEntity> news = Constants.getNewsList(1);
		// The list can still be empty when getNewsList returns, so the test waits until articles
		// are in it.
		Wait.until("the category's articles", () -> !news.isEmpty());
		for (NewsEntity entity : news) {
			// Only article 1 is large at this width; the message names any article that fails.
			assertEquals("article " + entity.getId(), entity.getId() == 1, entity.getIsLarge());
		}
	}

	/** The list's own adapter, inside the one that adds the pull views. */
	private static ListAdapter rows(Activity activity) {
		ListAdapter adapter = pullView(activity).getRefreshableView().getAdapter();
		// Null until the activity sets an adapter, which subscriptions polls for.
		return adapter == null ? null : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	private static SubscribeActivity subscriptions() {
		SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
		Wait.until("the subscriptions", () -> rows(activity) != null && rows(activity).getCount() > 0);
		return activity;
	}

	private static View subscription(SubscribeActivity activity) {
		return rows(activity).getView(0, null, pullView(activity).getRefreshableView());
	}

	@Test
	public void subscriptionsShowEachFollowedAccountAndAVisitReadsIt() {
		CINAPP.getInstance().setUserId(3);
		SubscribeActivity activity = subscriptions();
		// User 3 follows exactly one account.
		assertEquals(1, rows(activity).getCount());
		View row = subscription(activity);
		assertEquals("化工日报", text(row, R.id.name_tv));
		assertEquals("七月化工品价格周报", text(row, R.id.title_tv));
		// The expected time uses the same pattern and the default time zone, so it matches
		// wherever the test runs.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(1718182800000L), text(row, R.id.time_tv));
		assertEquals(View.VISIBLE, row.findViewById(R.id.num_tv).getVisibility());
		// Below 100, the unread count is shown as it is.
		assertEquals("7", text(row, R.id.num_tv));

		row.performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		// The row opens the media page with its id as a String and isFocus 1, because the account
		// is followed.
		assertEquals("1", page.getStringExtra("media_id"));
		assertEquals(1, page.getIntExtra("isFocus", 0));
		// Read before the page is built, so the wait can see the single increment the visit makes.
		int visits = clicks();
		DingYueListActivity media = Robolectric.buildActivity(DingYueListActivity.class, page).setup().get();
		assertEquals("已关注", text(media.getWindow().getDecorView(), R.id.focus_tv));
		Wait.until("the visit counted", () -> clicks() == visits + 1);
		// After the visit the account has no unread articles, so a newly loaded subscriptions list
		// hides the badge.
		assertEquals(View.GONE, subscription(subscriptions()).findViewById(R.id.num_tv).getVisibility());
	}

	/** Pulls the list down; the loading dialog and the pull must end, whatever the answer. */
	private static void pullEnds(Activity activity) {
		// Clears any refreshing state left over from setup, so the later isRefreshing check only
		// sees this pull.
		pullView(activity).setRefreshing(false);
		pull(activity).onPullDownToRefresh(pullView(activity));
		// The latest dialog after the pull starts, which the wait then expects to be closed.
		Dialog loading = ShadowDialog.getLatestDialog();
		Wait.until("the loading and the pull ended", () -> !loading.isShowing() && !pullView(activity).isRefreshing());
	}

	@Test
	public void aRefusedOrFailedListEndsTheLoadingAndThePull() {
		Intent media = new Intent(RuntimeEnvironment.getApplication(), DingYueListActivity.class).putExtra("media_id", "99");
		// An account and a media account the backend does not know: both lists are refused.
		CINAPP.getInstance().setUserId(99);
		pullEnds(Robolectric.buildActivity(SubscribeActivity.class).setup().get());
		pullEnds(Robolectric.buildActivity(DingYueListActivity.class, media).setup().get());
		CINAPP.getInstance().setUserId(3);
		media.putExtra("media_id", "4");
		Outage.of("Media/getlist");
		// Both paths fail until Outage.end in the finally, so later tests see a working backend.
		Outage.of("Media/articleList");
		try {
			pullEnds(Robolectric.buildActivity(SubscribeActivity.class).setup().get());
			pullEnds(Robolectric.buildActivity(DingYueListActivity.class, media).setup().get());
		} finally {
			Outage.end();
		}
	}

	private static int clicks() {
		synchronized (Store.class) {
			JsonObject media = Store.find("media", 1);
			// A media row without click_count counts as zero clicks.
			return media.has("click_count") ? media.get("click_count").getAsInt() : 0;
		}
	}

	@Test
	public void theUnreadMarkHidesAtNoneAndCapsAt99() {
		String[] counts = {"0", "99", "100"};
		ArrayList<DingYueEntity> rows = new ArrayList<DingYueEntity>();
		for (String count : counts) {
			DingYueEntity entity = new DingYueEntity();
			entity.setNo_read_count(count);
			// Every row gets the same last_time, so only the count varies.
			entity.setLast_time("1718182800");
			rows.add(entity);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DingYueAdapter adapter = new DingYueAdapter(activity, rows);
		// Count "0" hides the badge, "99" is shown as it is and "100" becomes "99+".
		assertEquals(View.GONE, adapter.getView(0, null, null).findViewById(R.id.num_tv).getVisibility());
		assertEquals("99", text(adapter.getView(1, null, null), R.id.num_tv));
		assertEquals("99+", text(adapter.getView(2, null, null), R.id.num_tv));
	}
}
