package com.ixvitec.cin.gson.post;

/**
 * A post with its grading ext (Topic/postInfo).
 */
public class WebResponse {
	private int code;
	private String msg;
	private Data data;
	private Ext ext;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Data getData() {
		return data;
	}

	public Ext getExt() {
		return ext;
	}
}
