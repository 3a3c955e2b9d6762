/*
 * Holds a list of collected posts behind read-only getters. Both the outer list and each row's
 * cover list start as empty ArrayLists, so an unfilled object gives empty lists, not null.
 */
package com.ixvitec.cin.gson;

import com.ixvitec.cin.gson.post.Cover;
import java.util.ArrayList;
import java.util.List;

/**
 * The posts I collected.
 */
public class GetMyCollect {
	private List<Data> data = new ArrayList<Data>();

	public List<Data> getData() {
		// Hands out the live list, not a copy, so edits through it change this object.
		return data;
	}

	/** A collected post; create_time is seconds. */
	public static class Data {
		private int id;
		private String title;
		private int admire_count;
		private String audit_name;
		private String create_time;
		private int is_honor;
		private List<Cover> cover = new ArrayList<Cover>();

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public int getAdmire_count() {
			return admire_count;
		}

		public String getAudit_name() {
			return audit_name;
		}

		public String getCreate_time() {
			return create_time;
		}

		public int getIs_honor() {
			return is_honor;
		}

		public List<Cover> getCover() {
			return cover;
		}
	}
}
