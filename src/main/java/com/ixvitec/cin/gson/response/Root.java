/*
 * Wraps a list of topic Data with no code field; the list starts empty rather than null.
 */
package com.ixvitec.cin.gson.response;

import com.ixvitec.cin.gson.topic.Data;
import java.util.ArrayList;
import java.util.List;

/**
 * The suggested topics (topic/feedback).
 */
public class Root {
	private List<Data> data = new ArrayList<Data>();

	public List<Data> getData() {
		return data;
	}
}
