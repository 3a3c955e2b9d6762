package com.ixvitec.cin.gson.post.ext;

/**
 * An answer whose ext.score holds the points earned.
 */
public class WebResponse {
	private int code;
	private String msg;
	private Ext ext;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Ext getExt() {
		return ext;
	}
}
