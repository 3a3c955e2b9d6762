/*
 * Tests the topic search screen: text typed into the search box queries the posts of the topic
 * passed as tid, a pull on the scroll view reruns the query, and tapping a result opens
 * PostInfoActivity. Fixtures come from TopicFixtures, and list reading and pulling come from
 * TopicActivityTest's helpers. The second test checks that a pull ends before any results, on a
 * failed request and for a refused topic id.
 */
package com.ixvitec.cin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixvitec.cin.R;
import com.ixvitec.cin.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.Outage;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class SeekCardActivityTest {

	@Test
	public void findsTheTopicsPostsByTitleAsOneTypes() {
		TopicFixtures.signIn();
		int tid = TopicFixtures.topic("阀门", 0, "球阀选型", "闸阀维护", "泵的密封");
		SeekCardActivity seek = Robolectric.buildActivity(SeekCardActivity.class, new Intent().putExtra("tid", String.valueOf(tid))).setup().get();
		ListView list = (ListView) seek.findViewById(R.id.mListView);
		((EditText) seek.findViewById(R.id.searchEditText)).setText("阀");
		// The placeholder hides as soon as text is typed, before any results arrive.
		assertEquals(View.GONE, seek.findViewById(R.id.ll_background).getVisibility());
		Wait.until("the results", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Only titles containing the typed text match: two of the three posts.
		assertEquals("[闸阀维护, 球阀选型]", TopicActivityTest.titles(list, R.id.posttitle).toString());
		((EditText) seek.findViewById(R.id.searchEditText)).setText("闸阀");
		Wait.until("the results of the longer title", () -> list.getAdapter().getCount() == 1);
		assertEquals("[闸阀维护]", TopicActivityTest.titles(list, R.id.posttitle).toString());
		((EditText) seek.findViewById(R.id.searchEditText)).setText("阀");
		Wait.until("the results again", () -> list.getAdapter().getCount() == 2);
		// A post added after the search shows only once a pull-down reruns it.
		TopicFixtures.post(tid, "蝶阀");
		TopicActivityTest.pull(seek.findViewById(R.id.sv), true);
		Wait.until("the results reloaded", () -> list.getAdapter().getCount() == 3);

		// The third row is expected to hold the earliest post, and its click passes that post's
		// numeric id.
		list.getAdapter().getView(2, null, list).performClick();
		Intent post = shadowOf(seek).getNextStartedActivity();
		assertEquals(PostInfoActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(Store.where("posts", "title", "球阀选型").get(0).get("id").getAsInt(), post.getIntExtra("post", 0));
	}

	/** Searches the topic's posts while a pull-down is under way; waits for the pull to end. */
	private static void pullEnds(String tid) {
		SeekCardActivity seek = Robolectric.buildActivity(SeekCardActivity.class, new Intent().putExtra("tid", tid)).setup().get();
		PullToRefreshScrollView sv = (PullToRefreshScrollView) seek.findViewById(R.id.sv);
		((EditText) seek.findViewById(R.id.searchEditText)).setText("压力");
		// Clears any refresh first, so the wait needs the refresh started by this pull to end.
		sv.setRefreshing(false);
		TopicActivityTest.pull(sv, true);
		Wait.until("the pull ended", () -> !sv.isRefreshing());
	}

	@Test
	public void aPullBeforeTheFirstResultsOrAFailedOrRefusedOneEnds() {
		TopicFixtures.signIn();
		int tid = TopicFixtures.topic("仪表", 0, "压力表");
		TopicActivityTest.picturePost(tid, "压力变送器");
		SeekCardActivity seek = Robolectric.buildActivity(SeekCardActivity.class, new Intent().putExtra("tid", String.valueOf(tid))).setup().get();
		ListView list = (ListView) seek.findViewById(R.id.mListView);
		((EditText) seek.findViewById(R.id.searchEditText)).setText("压力");
		// Pulls before the first results; they must still arrive, one plain post and one picture
		// post.
		TopicActivityTest.pull(seek.findViewById(R.id.sv), false);
		Wait.until("the results", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("[压力变送器, 压力表]", TopicActivityTest.titles(list, R.id.posttitle).toString());
		try {
			Outage.of("Topic/postList");
			pullEnds(String.valueOf(tid));
		} finally {
			Outage.end();
		}
		// A tid no fixture here creates, for the refused case.
		pullEnds("99999");
	}
}
