package com.ixvitec.cin.activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvitec.cin.CINAPP;

import stub.BackendServer;
import stub.Store;

/** Rows of the topic tests' own, so that they do not depend on other tests' changes. */
final class TopicFixtures {
	private TopicFixtures() {
	}

	/** Starts the server and signs a new user in (following nothing, no notices); returns the id. */
	static int signIn() {
		BackendServer.start();
		JsonObject user = new JsonObject();
		synchronized (Store.class) {
			user.addProperty("username", "测试用户");
			user.addProperty("avatar", "http://app.example/img/100x100/tester.png");
			user.addProperty("score", 0);
			Store.insert("users", user);
			user.addProperty("token", "token-t" + user.get("id").getAsInt());
		}
		CINAPP.getInstance().setUserId(user.get("id").getAsInt());
		CINAPP.getInstance().setToken(user.get("token").getAsString());
		return user.get("id").getAsInt();
	}

	/** A new topic with these posts, older to newer (a title starting with "!" is pinned); returns its id. */
	static int topic(String title, int topicType, String... posts) {
		JsonObject topic = new JsonObject();
		topic.addProperty("title", title);
		topic.addProperty("logo", "http://app.example/img/120x120/t.png");
		topic.addProperty("summary", title + "的介绍");
		topic.addProperty("topic_type", topicType);
		int tid;
		synchronized (Store.class) {
			tid = Store.insert("topics", topic).get("id").getAsInt();
		}
		for (int i = 0; i < posts.length; i++) {
			post(tid, posts[i], 1717000000 + i);
		}
		return tid;
	}

	/** A new post in the topic, written now; returns its id. */
	static int post(int tid, String title) {
		return post(tid, title, System.currentTimeMillis() / 1000);
	}

	/** A new comment on the post, written now. */
	static void comment(int post) {
		JsonObject comment = new JsonObject();
		comment.addProperty("pid", post);
		comment.addProperty("user_id", 1);
		comment.addProperty("comment", "测试评论");
		comment.addProperty("ctime", String.valueOf(System.currentTimeMillis() / 1000));
		comment.add("pics", new JsonArray());
		synchronized (Store.class) {
			Store.insert("post_comments", comment);
		}
	}

	private static int post(int tid, String title, long time) {
		JsonObject post = new JsonObject();
		post.addProperty("tid", tid);
		post.addProperty("user_id", 1);
		post.addProperty("title", title.replace("!", ""));
		post.addProperty("content", title);
		post.addProperty("type", 0);
		post.addProperty("is_top", title.startsWith("!") ? 1 : 0);
		post.addProperty("is_honor", 0);
		post.addProperty("ctime", String.valueOf(time));
		post.addProperty("utime", String.valueOf(time));
		post.add("pics", new JsonArray());
		post.add("vote", new JsonArray());
		synchronized (Store.class) {
			return Store.insert("posts", post).get("id").getAsInt();
		}
	}
}
