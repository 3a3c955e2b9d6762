/*
 * A status code plus one Data, which starts null rather than empty.
 */
package com.ixvitec.cin.gson.moderator;

/**
 * Topic/moderator's answer.
 */
public class Response {
	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}
}
