/*
 * A status code plus one page of posts, the list starting empty rather than null.
 */
package com.ixvitec.cin.gson.post;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of posts.
 */
public class Response {
	private int code;
	private List<Data> data = new ArrayList<Data>();

	public int getCode() {
		return code;
	}

	public List<Data> getData() {
		return data;
	}
}
