/*
 * Holds the article rows of one topic behind read-only getters. The outer list and each row's
 * cover list start empty, so an unfilled object gives empty lists, not null.
 */
package com.ixvitec.cin.gson;

import com.ixvitec.cin.gson.post.Cover;
import java.util.ArrayList;
import java.util.List;

/**
 * The articles of an article-style topic.
 */
public class GetTopicArticleList {
	private List<Data> data = new ArrayList<Data>();

	public List<Data> getData() {
		return data;
	}

	/** An article row; utime is seconds. */
	public static class Data {
		private int id;
		private String title;
		private String user_name;
		private int pcounts;
		/**
		 * Text, not a number; parse it and scale by 1000 for millisecond APIs.
		 */
		private String utime;
		private List<Cover> cover = new ArrayList<Cover>();

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getUser_name() {
			return user_name;
		}

		public int getPcounts() {
			return pcounts;
		}

		public String getUtime() {
			return utime;
		}

		public List<Cover> getCover() {
			return cover;
		}
	}
}
