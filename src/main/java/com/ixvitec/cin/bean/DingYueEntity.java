/*
 * Plain data for one followed media account: its ids, name, avatar, phone, category, latest title
 * and time, and unread count. Every field is read and written through getters and setters that
 * make no checks.
 */
package com.ixvitec.cin.bean;

/**
 * A followed media account with its newest article; last_time is seconds.
 */
public class DingYueEntity {
	private int id;
	/**
	 * Kept as a string, alongside the numeric id.
	 */
	private String media_id;
	private int user_id;
	private String media_name;
	private String avatar;
	private String tel;
	private int category_id;
	private String category;
	private String last_title;
	/**
	 * Held as text, so it must be parsed first; multiply the seconds by 1000 for Java's
	 * millisecond time.
	 */
	private String last_time;
	/**
	 * Also text rather than a number, so it must be parsed before any arithmetic.
	 */
	private String no_read_count;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMedia_id() {
		return media_id;
	}

	public void setMedia_id(String media_id) {
		this.media_id = media_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getMedia_name() {
		return media_name;
	}

	public void setMedia_name(String media_name) {
		this.media_name = media_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLast_title() {
		return last_title;
	}

	public void setLast_title(String last_title) {
		this.last_title = last_title;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public String getNo_read_count() {
		return no_read_count;
	}

	public void setNo_read_count(String no_read_count) {
		this.no_read_count = no_read_count;
	}
}
