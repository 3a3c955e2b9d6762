/*
 * A status code plus the category list, which starts empty rather than null.
 */
package com.ixvitec.cin.gson.category;

import java.util.ArrayList;
import java.util.List;

/**
 * The news categories.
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
