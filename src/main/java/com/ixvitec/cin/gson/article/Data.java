/*
 * One article with its category, author, body, comment count, the current user's collect and
 * admire flags, and its cover pictures. Every field is read-only, and the cover list starts empty
 * rather than null.
 */
package com.ixvitec.cin.gson.article;

import com.ixvitec.cin.gson.post.Cover;
import java.util.ArrayList;
import java.util.List;

/**
 * An article; create_time is seconds, author_id the media account.
 */
public class Data {
	private int id;
	private int category_id;
	private String category_name;
	private String title;
	/**
	 * A String, unlike the int ids around it, so compare it with equals, not ==.
	 */
	private String author_id;
	private String author_name;
	private String avatar;
	/**
	 * Seconds held as text; multiply by 1000 after parsing before formatting it as a date.
	 */
	private String create_time;
	private String content;
	private int comment_total;
	private int is_collect;
	private int is_admire;
	private List<Cover> cover = new ArrayList<Cover>();

	public int getId() {
		return id;
	}

	public int getCategory_id() {
		return category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public String getAuthor_name() {
		return author_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getContent() {
		return content;
	}

	public int getComment_total() {
		return comment_total;
	}

	public int getIs_collect() {
		return is_collect;
	}

	public int getIs_admire() {
		return is_admire;
	}

	public List<Cover> getCover() {
		return cover;
	}
}
