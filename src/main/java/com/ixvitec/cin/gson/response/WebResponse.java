package com.ixvitec.cin.gson.response;

/**
 * A server answer read for its code and msg alone.
 */
public class WebResponse {
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
