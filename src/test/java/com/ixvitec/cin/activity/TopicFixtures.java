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

	/** A new topic with these posts' titles (a title starting with "!" is pinned); returns its id. */
	static int topic(String title, int topicType, String... posts) {
		synchronized (Store.class) {
			JsonObject topic = new JsonObject();
			topic.addProperty("title", title);
			topic.addProperty("logo", "http://app.example/img/120x120/t.png");
			topic.addProperty("summary", title + "的介绍");
			topic.addProperty("topic_type", topicType);
			int tid = Store.insert("topics", topic).get("id").getAsInt();
			long time = 1717000000;
			for (String name : posts) {
				JsonObject post = new JsonObject();
				post.addProperty("tid", tid);
				post.addProperty("user_id", 1);
				post.addProperty("title", name.replace("!", ""));
				post.addProperty("content", name);
				post.addProperty("type", 0);
				post.addProperty("is_top", name.startsWith("!") ? 1 : 0);
				post.addProperty("is_honor", 0);
				post.addProperty("ctime", String.valueOf(time));
				post.addProperty("utime", String.valueOf(time++));
				post.add("pics", new JsonArray());
				post.add("vote", new JsonArray());
				Store.insert("posts", post);
			}
			return tid;
		}
	}
}
