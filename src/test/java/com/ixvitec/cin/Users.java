package com.ixvitec.cin;

import com.google.gson.JsonObject;

import stub.BackendServer;
import stub.Store;

/** A fresh user row of the stand-in's, signed in on the device, so that tests don't share state. */
public final class Users {
	private Users() {
	}

	public static JsonObject signIn(String name) {
		BackendServer.start();
		JsonObject user = new JsonObject();
		user.addProperty("mobile", "139" + String.format("%08d", Math.abs(name.hashCode()) % 100000000));
		user.addProperty("username", name);
		user.addProperty("avatar", "");
		user.addProperty("token", "tok-" + name);
		user.addProperty("score", 0);
		synchronized (Store.class) {
			Store.insert("users", user);
		}
		CINAPP app = CINAPP.getInstance();
		app.setUserId(user.get("id").getAsInt());
		app.setMobile(user.get("mobile").getAsString());
		app.setUserName(name);
		app.setAvatar("");
		app.setToken("tok-" + name);
		return user;
	}

	/** The stand-in's row, read under the lock its calls take. */
	public static String field(JsonObject user, String name) {
		synchronized (Store.class) {
			return user.has(name) && !user.get(name).isJsonNull() ? user.get(name).getAsString() : null;
		}
	}
}
