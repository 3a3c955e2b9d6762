/*
 * A status code plus one topic, whose data starts null rather than empty.
 */
package com.ixvitec.cin.gson.topic;

/**
 * One topic (Topic/topicInfo).
 */
public class ResponseObject {
	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}
}
