/*
 * Static helpers that insert rows into the backend's Store tables, each under the Store class
 * lock, and return the inserted row so callers can link rows through id. user, topic, post and
 * comment each build a JsonObject with the fields its table uses and add it; topic also writes a
 * moderators row that ties the new topic to the given user.
 */
package com.ixvitec.cin.activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stub.Images;
import stub.Store;

/** Rows of a test's own in the stand-in server's tables. */
final class Fixture {
	private Fixture() {
	}

	static JsonObject add(String table, JsonObject row) {
		// The lock keeps inserts from interleaving with other threads that read or write Store.
		synchronized (Store.class) {
			return Store.insert(table, row);
		}
	}

	static int id(JsonObject row) {
		return row.get("id").getAsInt();
	}

	static JsonObject user(String name) {
		JsonObject user = new JsonObject();
		user.addProperty("username", name);
		// nanoTime keeps each user's avatar key and token distinct across calls.
		user.addProperty("avatar", Images.url(100, 100, "a" + System.nanoTime()));
		user.addProperty("mobile", "");
		user.addProperty("token", "t" + System.nanoTime());
		user.addProperty("score", 0);
		return add("users", user);
	}

	/** A topic of this type (1: its posts are HTML) with this moderator (small or not). */
	static JsonObject topic(String title, int topicType, JsonObject moderator, int small) {
		JsonObject topic = new JsonObject();
		topic.addProperty("title", title);
		topic.addProperty("logo", Images.url(120, 120, "t" + System.nanoTime()));
		topic.addProperty("summary", "");
		topic.addProperty("topic_type", topicType);
		add("topics", topic);
		JsonObject m = new JsonObject();
		// The id is read from the topic object just added, so the moderators row points at it.
		m.addProperty("topic_id", id(topic));
		m.addProperty("user_id", id(moderator));
		m.addProperty("small", small);
		add("moderators", m);
		return topic;
	}

	/** A post of this type (0 plain, 1 vote, 2 advanced); options are vote texts. */
	static JsonObject post(JsonObject topic, JsonObject writer, int type, String title, String content,
			int pictures, String... options) {
		JsonObject post = new JsonObject();
		post.addProperty("tid", id(topic));
		post.addProperty("user_id", id(writer));
		post.addProperty("title", title);
		post.addProperty("content", content);
		post.addProperty("type", type);
		post.addProperty("is_top", 0);
		post.addProperty("is_honor", 0);
		post.addProperty("ctime", "1717228800");
		post.addProperty("utime", "1717228800");
		JsonArray pics = new JsonArray();
		// One picture entry per count; zero gives an empty pics array.
		for (int i = 0; i < pictures; i++) {
			JsonObject pic = new JsonObject();
			pic.addProperty("img_url", Images.url(64, 48, "pic" + i));
			pics.add(pic);
		}
		post.add("pics", pics);
		JsonArray vote = new JsonArray();
		for (String text : options) {
			JsonObject option = new JsonObject();
			// Option ids run from 1 in the order given: the size before each add, plus one, gives
			// 1, 2 and 3 for three texts.
			option.addProperty("option_id", vote.size() + 1);
			option.addProperty("option", text);
			vote.add(option);
		}
		post.add("vote", vote);
		return add("posts", post);
	}

	static JsonObject comment(JsonObject post, JsonObject writer, String text, int answered) {
		JsonObject c = new JsonObject();
		c.addProperty("pid", id(post));
		c.addProperty("user_id", id(writer));
		c.addProperty("comment", text);
		c.addProperty("ctime", "1717412400");
		// The id of the comment this one answers, stored as given.
		c.addProperty("comment_id", answered);
		c.add("pics", new JsonArray());
		return add("post_comments", c);
	}
}
