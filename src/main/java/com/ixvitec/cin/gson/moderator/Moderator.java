/*
 * One moderator's user id, name and avatar picture, all read-only with no setters.
 */
package com.ixvitec.cin.gson.moderator;

/**
 * A topic moderator.
 */
public class Moderator {
	private int user_id;
	private String username;
	private String avatar;

	public int getUser_id() {
		return user_id;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatar() {
		return avatar;
	}
}
