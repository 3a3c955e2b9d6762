/*
 * Helpers shared by the my-content tests. They insert rows into BackendServer's Store tables and
 * return each new row's id. Other helpers start a pull-to-refresh load on a list and wait either
 * for it to end or for a set number of rows. pull and settled work as a pair: pull puts the view
 * into its refreshing state before it calls the listener, so settled can wait for that state to
 * clear.
 */
package com.ixvitec.cin.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixvitec.cin.R;
import com.ixvitec.cin.Wait;

import org.robolectric.util.ReflectionHelpers;

import stub.Store;

/** The my-content tests' own rows in the stand-in's tables, and their pulls on a list. */
final class MyContentRows {
	private MyContentRows() {
	}

	static int user(String name) {
		JsonObject user = new JsonObject();
		user.addProperty("username", name);
		user.addProperty("avatar", "");
		// Score starts at 0, so points earned later can be read directly off this row.
		user.addProperty("score", 0);
		return insert("users", user);
	}

	/**
	 * ctime and utime hold the given time as a string, content is derived from the title, and pics
	 * and vote start as empty arrays.
	 */
	static int post(int uid, int tid, String title, long time) {
		JsonObject post = new JsonObject();
		post.addProperty("tid", tid);
		post.addProperty("user_id", uid);
		post.addProperty("title", title);
		post.addProperty("content", title + "的内容");
		post.addProperty("type", 0);
		post.addProperty("is_top", 0);
		post.addProperty("is_honor", 0);
		post.addProperty("ctime", time + "");
		post.addProperty("utime", time + "");
		post.add("pics", new JsonArray());
		post.add("vote", new JsonArray());
		return insert("posts", post);
	}

	/** A collection as Topic/collect ("post_collects") or Article/collect ("article_collects") keeps it. */
	static void collect(int uid, String table, int id, long time) {
		JsonObject row = new JsonObject();
		row.addProperty("user_id", uid);
		boolean post = table.equals("post_collects");
		row.addProperty(post ? "post_id" : "article_id", id);
		row.addProperty(post ? "ctime" : "create_time", time + "");
		insert(table, row);
	}

	/**
	 * Adds the owner, msg_type, time and an unread flag to the caller's object and inserts that
	 * same object, so fields is changed in place.
	 */
	static int notice(int uid, int msgType, long time, JsonObject fields) {
		fields.addProperty("user_id", uid);
		fields.addProperty("msg_type", msgType);
		fields.addProperty("create_time", time + "");
		fields.addProperty("is_read", 0);
		return insert("notices", fields);
	}

	/**
	 * Takes the Store.class lock, which tests also hold when they change a row, and returns the id
	 * that Store.insert put on the row.
	 */
	private static int insert(String table, JsonObject row) {
		synchronized (Store.class) {
			return Store.insert(table, row).get("id").getAsInt();
		}
	}

	/** Pulls the list down (reload) or up (more): the view turns refreshing, then its listener hears it. */
	static void pull(View sv, boolean down) {
		PullToRefreshScrollView view = (PullToRefreshScrollView) sv;
		// Passing false sets the refreshing state without the scroll, so isRefreshing is already
		// true when settled starts waiting.
		view.setRefreshing(false);
		// The listener is read from the view's private field and called directly, so the load
		// starts without a touch gesture.
		PullToRefreshBase.OnRefreshListener2<ScrollView> listener = ReflectionHelpers.getField(view, "mOnRefreshListener2");
		if (down) {
			listener.onPullDownToRefresh(view);
		} else {
			listener.onPullUpToRefresh(view);
		}
	}

	/** Waits for the pull-to-refresh view to stop refreshing. */
	static void settled(View sv) {
		Wait.until("the refresh to end", () -> !((PullToRefreshScrollView) sv).isRefreshing());
	}

	/** The list, once it shows this many rows. */
	static ListView rows(ListView list, int count) {
		// The child count is checked as well as the adapter count, because callers read rows
		// through getChildAt, which only sees laid-out views.
		Wait.until(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count
				&& list.getChildCount() == count);
		return list;
	}

	static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.mListView);
	}

	static Fragment page(FragmentActivity activity, int position) {
		// Matches the tag that FragmentPagerAdapter gives its page fragments; the result is null
		// until the pager has created that page.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
	}
}
