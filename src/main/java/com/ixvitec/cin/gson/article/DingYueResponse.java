/*
 * Pairs a status code with a list of followed media accounts, the list starting empty rather than
 * null.
 */
package com.ixvitec.cin.gson.article;

import com.ixvitec.cin.bean.DingYueEntity;
import java.util.ArrayList;
import java.util.List;

/**
 * The media accounts a user follows.
 */
public class DingYueResponse {
	private int code;
	private List<DingYueEntity> data = new ArrayList<DingYueEntity>();

	public int getCode() {
		return code;
	}

	public List<DingYueEntity> getData() {
		return data;
	}
}
