package com.ixvitec.cin.gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The graders of a post (Topic/Scoredetail).
 */
public class GetGradeList {
	private int code;
	private List<Data> data = new ArrayList<Data>();

	public int getCode() {
		return code;
	}

	public List<Data> getData() {
		return data;
	}

	/** A grader and the points given. */
	public static class Data {
		private String username;
		private String avatar;
		private String num;

		public String getUsername() {
			return username;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getNum() {
			return num;
		}
	}
}
