package com.ixvitec.cin.gson.topic;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of topics, with the unread-message count in ext.
 */
public class Response {
	private int code;
	private List<Data> data = new ArrayList<Data>();
	private Ext ext;

	public int getCode() {
		return code;
	}

	public List<Data> getData() {
		return data;
	}

	public Ext getExt() {
		return ext;
	}
}
