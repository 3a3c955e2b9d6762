/*
 * Carries the fields of both kinds of notification side by side, all read-only. A row may leave
 * the fields of the other kind unset, so read only those its kind needs; unset ones stay null or
 * zero.
 */
package com.ixvitec.cin.gson.notification;

/**
 * A notification: a reply to me (msg_type 2) or a notice (msg_type 0).
 */
public class Data {
	private int id;
	private String username;
	private String avatar;
	private String topic_name;
	private String create_time;
	private String comment_content;
	private String topic_content;
	private int is_replay;
	/**
	 * An id missing from the answer reads as 0, the int default, not as null.
	 */
	private int topic_id;
	private int comment_id;
	private String title;
	private String content;
	private int is_detail;
	private int detail_id;

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getTopic_name() {
		return topic_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getComment_content() {
		return comment_content;
	}

	public String getTopic_content() {
		return topic_content;
	}

	public int getIs_replay() {
		return is_replay;
	}

	public int getTopic_id() {
		return topic_id;
	}

	public int getComment_id() {
		return comment_id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getIs_detail() {
		return is_detail;
	}

	public int getDetail_id() {
		return detail_id;
	}
}
