/*
 * One topic with its title, logo, summary, counts and the current user's follow and apply state.
 * Unlike most answer classes, it has setters for id, title, logo and the two totals, so a caller
 * can build or edit a topic by hand. It is Serializable, so a whole topic can be serialized as one
 * object.
 */
package com.ixvitec.cin.gson.topic;

import java.io.Serializable;

/**
 * A topic; apply_status is -1 none, 0 pending, 1 passed.
 */
public class Data implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String logo;
	private String summary;
	private int focus_count;
	private int post_count;
	private int today_post_count;
	private int today_post_comment;
	private int is_focus;
	/**
	 * When the answer leaves it out, it reads as 0, the int default, which the scheme above counts
	 * as pending, not none.
	 */
	private int apply_status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSummary() {
		return summary;
	}

	public int getFocus_count() {
		return focus_count;
	}

	public void setFocus_count(int focus_count) {
		this.focus_count = focus_count;
	}

	public int getPost_count() {
		return post_count;
	}

	public void setPost_count(int post_count) {
		this.post_count = post_count;
	}

	public int getToday_post_count() {
		return today_post_count;
	}

	public int getToday_post_comment() {
		return today_post_comment;
	}

	public int getIs_focus() {
		return is_focus;
	}

	public int getApply_status() {
		return apply_status;
	}
}
