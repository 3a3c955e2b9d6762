/*
 * One user's id, mobile number, name, avatar and token, all read-only with no setters.
 */
package com.ixvitec.cin.gson.sendcode;

/**
 * A signed-in user.
 */
public class Data {
	private int id;
	private String mobile;
	private String username;
	private String avatar;
	private String token;

	public int getId() {
		return id;
	}

	public String getMobile() {
		return mobile;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getToken() {
		return token;
	}
}
