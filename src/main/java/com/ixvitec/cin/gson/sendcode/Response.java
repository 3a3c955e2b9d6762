package com.ixvitec.cin.gson.sendcode;

/**
 * The signed-in user (User/CodeLogin, User/thirdLogin, User/userInfo).
 */
public class Response {
	private String msg;
	private Data data;

	public String getMsg() {
		return msg;
	}

	public Data getData() {
		return data;
	}
}
