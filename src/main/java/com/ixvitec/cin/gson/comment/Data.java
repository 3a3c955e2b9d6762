/*
 * One article comment with its author, text, time and admire state. Only the admire count and flag
 * have setters, so these two alone can change on a loaded object; every other field keeps what it
 * was filled with.
 */
package com.ixvitec.cin.gson.comment;

/**
 * A comment on an article; create_time is seconds.
 */
public class Data {
	private int id;
	private int user_id;
	private String username;
	private String useravatar;
	private String comment;
	private String create_time;
	private int admire_count;
	private int is_admire;

	public int getId() {
		return id;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getUsername() {
		return username;
	}

	public String getUseravatar() {
		return useravatar;
	}

	public String getComment() {
		return comment;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getAdmire_count() {
		return admire_count;
	}

	public void setAdmire_count(int admire_count) {
		this.admire_count = admire_count;
	}

	public int getIs_admire() {
		return is_admire;
	}

	public void setIs_admire(int is_admire) {
		this.is_admire = is_admire;
	}
}
