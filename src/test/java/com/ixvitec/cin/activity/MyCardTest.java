/*
 * Drives MyCard under Robolectric against BackendServer, whose Store tables setUp fills with one
 * user and twelve posts. The first test follows the list through paging, opening a post, editing
 * and deleting. It reads row text with text() only after MyContentRows.rows has waited for the
 * expected row count. The second test makes loads be refused or fail, and checks that each load
 * ends and that the next page still arrives. It also checks that the number of Volley
 * NetworkDispatcher threads stays the same until the activity is destroyed.
 */
package com.ixvitec.cin.activity;

import static com.ixvitec.cin.activity.MyContentRows.pull;
import static com.ixvitec.cin.activity.MyContentRows.rows;
import static com.ixvitec.cin.activity.MyContentRows.settled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.BackendServer;
import stub.Outage;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class MyCardTest {
	/**
	 * Base ctime: post i gets T + i, so posts[11] is the newest and is expected at the top of the
	 * list.
	 */
	private static final long T = 1500000000L;
	/**
	 * Store ids of the twelve posts; posts[i] is titled 我的帖子i.
	 */
	private final int[] posts = new int[12];
	private int uid;

	@Before
	public void setUp() {
		BackendServer.start();
		uid = MyContentRows.user("发帖人");
		for (int i = 0; i < posts.length; i++) {
			posts[i] = MyContentRows.post(uid, 2, "我的帖子" + i, T + i);
		}
		// The activity loads for this user id; the second test sets it to -1 so that a load is
		// refused.
		CINAPP.getInstance().setUserId(uid);
	}

	/**
	 * Reads a TextView in the row-th laid-out child, which is why callers first wait on rows so
	 * that the child exists.
	 */
	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void myPostsPageOpenEditAndDelete() throws InterruptedException {
		ActivityController<MyCard> controller = Robolectric.buildActivity(MyCard.class).setup();
		MyCard activity = controller.get();
		// The first page holds ten rows, newest first, so row 0 is 我的帖子11; a pull up brings the
		// last two, making row 11 the oldest, 我的帖子0.
		ListView list = rows((ListView) activity.findViewById(R.id.mListView), 10);
		assertEquals("发帖人", text(list, 0, R.id.username));
		assertEquals("涂料交流", text(list, 0, R.id.authname));
		assertEquals("我的帖子11", text(list, 0, R.id.tv_content));
		View sv = activity.findViewById(R.id.sv);
		pull(sv, false);
		assertEquals("我的帖子0", text(rows(list, 12), 11, R.id.tv_content));
		// A pull down reloads from the first page, so the list drops back to ten rows.
		pull(sv, true);
		rows(list, 10);

		// Row 1 is the second newest post, posts[10], and its id must reach PostInfoActivity as
		// the post extra.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(PostInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(posts[10], open.getSerializableExtra("post"));
		// A result for request code 1001 with num 5 is expected to show a popup reading +5.
		shadowOf(activity).receiveResult(open, 1001, new Intent().putExtra("num", "5"));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("+5", ((TextView) popup.getContentView().findViewById(R.id.tv_money)).getText().toString());

		list.getChildAt(0).findViewById(R.id.tv_edit).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(PostActivity2.class.getName(), edit.getComponent().getClassName());
		// The edit screen gets the post id as a string and its tid, which is 2 as inserted in
		// setUp.
		assertEquals(posts[11] + "", edit.getStringExtra("id"));
		assertEquals("2", edit.getStringExtra("tid"));
		// Changes the row the backend serves, under the same Store.class lock that
		// MyContentRows.insert takes, so the reload can show the new title.
		synchronized (Store.class) {
			Store.find("posts", posts[11]).addProperty("title", "改过的帖子");
		}
		// The result arrives between pause and resume, as it does when returning from the edit
		// screen; code 1005 is expected to reload the list.
		controller.pause();
		shadowOf(activity).receiveResult(edit, 1005, null);
		controller.resume();
		Wait.until("the edited title", () -> list.getChildCount() > 0 && text(list, 0, R.id.tv_content).equals("改过的帖子"));
		Thread.sleep(500);
		rows(list, 10);

		// Deleting the top post, posts[11], should leave 我的帖子10 on top, remove the Store row and
		// show the 删除成功 toast.
		list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
		Wait.until("the deleted post gone", () -> list.getChildCount() > 0 && text(list, 0, R.id.tv_content).equals("我的帖子10"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(Store.find("posts", posts[11]));
		// Eleven posts remain, so the pull up ends with the oldest post at row 10.
		pull(sv, false);
		assertEquals("我的帖子0", text(rows(list, 11), 10, R.id.tv_content));
	}

	/**
	 * Counts the live Volley NetworkDispatcher threads in the whole JVM, which include the
	 * activity's queue's dispatchers.
	 */
	private static int dispatchers() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			count += thread instanceof NetworkDispatcher ? 1 : 0;
		}
		return count;
	}

	@Test
	public void aFailedOrRefusedLoadStopsKeepsItsPageAndOneQueueServesAll() {
		ActivityController<MyCard> controller = Robolectric.buildActivity(MyCard.class).setup();
		ListView list = rows((ListView) controller.get().findViewById(R.id.mListView), 10);
		// Dispatcher count after the first load; every later load must reuse this queue, so the
		// count must not change.
		int threads = dispatchers();
		View sv = controller.get().findViewById(R.id.sv);
		// User id -1 makes the pull up be refused; settled only checks that the refresh ends.
		CINAPP.getInstance().setUserId(-1);
		pull(sv, false);
		settled(sv);
		CINAPP.getInstance().setUserId(uid);
		// Outage makes User/mytopic fail; the finally block ends the outage even if a wait times
		// out, so it cannot outlast this test.
		Outage.of("User/mytopic");
		try {
			pull(sv, false);
			settled(sv);
			Outage.end();
			// After the refused and failed pulls, a working pull up still fetches the second page,
			// growing the list to twelve rows.
			pull(sv, false);
			rows(list, 12);
			Outage.of("User/mytopic");
			// A failed reload is expected to leave the list empty.
			pull(sv, true);
			settled(sv);
			rows(list, 0);
		} finally {
			Outage.end();
		}
		assertEquals(threads, dispatchers());
		// Destroying the activity must stop its queue, so the dispatcher count must fall below the
		// earlier figure.
		controller.pause().stop().destroy();
		Wait.until("the queue to stop", () -> dispatchers() < threads);
	}
}
