/*
 * One topic post with its text, type, pictures, vote options, flags, author and times. Because it
 * is Serializable along with its Cover and Option lists, a whole post, lists included, can be
 * serialized as one object. Both lists start empty rather than null.
 */
package com.ixvitec.cin.gson.post;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A post in a topic; utime and ctime are seconds.
 */
public class Data implements Serializable {
	/**
	 * Keeping this at 1 lets serialized posts be read back after compatible field changes;
	 * changing it makes older copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int tid;
	private int user_id;
	private String title;
	private String content;
	private int type;
	private int topic_type;
	private List<Cover> pics = new ArrayList<Cover>();
	private List<Option> vote = new ArrayList<Option>();
	private int is_top;
	private int is_honor;
	private int is_collect;
	private int is_like;
	private int is_small_agent;
	private String user_name;
	private String author;
	private String avatar;
	private String topic_title;
	private int likecount;
	/**
	 * Both times are Strings; parse them and scale by 1000 for Date or SimpleDateFormat.
	 */
	private String utime;
	private String ctime;

	public int getId() {
		return id;
	}

	public int getTid() {
		return tid;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public int getTopic_type() {
		return topic_type;
	}

	public List<Cover> getPics() {
		return pics;
	}

	/**
	 * Replaces the whole picture list; passing null makes getPics return null, since nothing
	 * restores the empty default.
	 */
	public void setPics(List<Cover> pics) {
		this.pics = pics;
	}

	public List<Option> getVote() {
		return vote;
	}

	public int getIs_top() {
		return is_top;
	}

	public int getIs_honor() {
		return is_honor;
	}

	public int getIs_collect() {
		return is_collect;
	}

	/**
	 * One of the few setters here, so a loaded post's collect state can be changed in place.
	 */
	public void setIs_collect(int is_collect) {
		this.is_collect = is_collect;
	}

	public int getIs_like() {
		return is_like;
	}

	public int getIs_small_agent() {
		return is_small_agent;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getAuthor() {
		return author;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getTopic_title() {
		return topic_title;
	}

	public int getLikecount() {
		return likecount;
	}

	public String getUtime() {
		return utime;
	}

	public String getCtime() {
		return ctime;
	}
}
