/*
 * Holds a list of collected items behind read-only getters, each row either an article or a post
 * as its from value says. The outer list and each row's cover list start empty, so an unfilled
 * object gives empty lists, not null.
 */
package com.ixvitec.cin.gson;

import com.ixvitec.cin.gson.post.Cover;
import java.util.ArrayList;
import java.util.List;

/**
 * The articles and posts I collected; from is "article" or a post.
 */
public class GetMyarticle {
	private List<Data> data = new ArrayList<Data>();

	public List<Data> getData() {
		return data;
	}

	/** A collected item; create_time is seconds. */
	public static class Data {
		private int id;
		private String title;
		private String author_name;
		private int comment_total;
		/**
		 * A string of seconds, not a number; parse it and multiply by 1000 before handing it to
		 * millisecond date APIs.
		 */
		private String create_time;
		private List<Cover> cover = new ArrayList<Cover>();
		private String from;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getAuthor_name() {
			return author_name;
		}

		public int getComment_total() {
			return comment_total;
		}

		public String getCreate_time() {
			return create_time;
		}

		public List<Cover> getCover() {
			return cover;
		}

		public String getFrom() {
			return from;
		}
	}
}
