/*
 * Checks SuggestionActivity against data seeded in Store. The first test makes the signed-in user
 * follow every topic except a new one, gives that topic a post and a comment written now, and
 * expects it to be suggested with a today count that sums both. A tap on it must open
 * TopicActivity with its tid. The second test registers a topic/feedback handler that returns an
 * empty array and expects the title to stay blank.
 */
package com.ixvitec.cin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvitec.cin.R;
import com.ixvitec.cin.Wait;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.BackendServer;
import stub.Outage;
import stub.Reply;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class SuggestionActivityTest {

	@Test
	public void suggestsATopicNotFollowedWithTodaysPostsAndCommentsSummed() {
		int uid = TopicFixtures.signIn();
		int tid = TopicFixtures.topic("新话题", 0);
		// The topics table is read and topic_focus appended under the Store class lock, the same
		// lock the fixtures take when they insert rows.
		synchronized (Store.class) {
			for (JsonObject topic : Store.table("topics")) {
				if (topic.get("id").getAsInt() != tid) {
					JsonObject focus = new JsonObject();
					focus.addProperty("user_id", uid);
					focus.addProperty("topic_id", topic.get("id").getAsInt());
					Store.table("topic_focus").add(focus);
				}
			}
		}
		int post = TopicFixtures.post(tid, "今天的帖子");
		TopicFixtures.comment(post);
		SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		TextView title = (TextView) suggestion.findViewById(R.id.topic_item_title);
		Wait.until("the suggestion", () -> title.length() > 0);
		assertEquals("新话题", title.getText().toString());
		// One post plus one comment, both stamped with the current time, give the 2 in the today
		// label.
		assertEquals("今日   2", ((TextView) suggestion.findViewById(R.id.topic_item_today_post)).getText().toString());
		suggestion.findViewById(R.id.rrl_topic).performClick();
		Intent topic = shadowOf(suggestion).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(tid, topic.getIntExtra("tid", 0));
	}

	@Test
	public void anEmptySuggestionListLeavesTheScreenAsItIs() {
		TopicFixtures.signIn();
		AtomicBoolean served = new AtomicBoolean();
		try {
			BackendServer.api("topic/feedback", req -> {
				served.set(true);
				return Reply.ok("获取成功", new JsonArray());
			});
			SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
			Wait.until("the reply", served::get);
			// After the reply is served, the test waits two more seconds so that its handling has
			// run before the blank title is checked. Checking earlier would pass even if the reply
			// were never handled.
			long end = System.currentTimeMillis() + 2000;
			Wait.until("the reply handled", () -> System.currentTimeMillis() > end);
			assertEquals("", ((TextView) suggestion.findViewById(R.id.topic_item_title)).getText().toString());
		} finally {
			Outage.end();
		}
	}
}
