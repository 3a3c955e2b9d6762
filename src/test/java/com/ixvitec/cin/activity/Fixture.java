package com.ixvitec.cin.activity;

import com.google.gson.JsonObject;

import stub.Store;

/** Rows of a test's own in the stand-in server's tables. */
final class Fixture {
	private Fixture() {
	}

	static JsonObject add(String table, JsonObject row) {
		synchronized (Store.class) {
			return Store.insert(table, row);
		}
	}

	static JsonObject user(String name) {
		JsonObject user = new JsonObject();
		user.addProperty("username", name);
		user.addProperty("avatar", "");
		user.addProperty("mobile", "");
		user.addProperty("token", "t" + System.nanoTime());
		user.addProperty("score", 0);
		return add("users", user);
	}
}
