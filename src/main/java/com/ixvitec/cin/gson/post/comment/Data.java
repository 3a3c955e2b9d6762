/*
 * One post comment with its author, text, time, the comment it answers, pictures and admire state.
 * Only admire_count and is_admire have setters, so only they can change on a loaded comment. The
 * picture list starts empty rather than null.
 */
package com.ixvitec.cin.gson.post.comment;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a post; busername and bcomment are the comment it answers.
 */
public class Data {
	private int id;
	private int pid;
	private int uid;
	private String username;
	private String useravatar;
	private String comment;
	/**
	 * Text, not a number; parse it before using it as a time.
	 */
	private String ctime;
	private String busername;
	private String bcomment;
	private int is_forumer;
	private int admire_count;
	private int is_admire;
	/**
	 * A String, unlike the int ids, so compare it with equals.
	 */
	private String floor_id;
	private List<Pic> pics = new ArrayList<Pic>();

	public int getId() {
		return id;
	}

	public int getPid() {
		return pid;
	}

	public int getUid() {
		return uid;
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

	public String getCtime() {
		return ctime;
	}

	public String getBusername() {
		return busername;
	}

	public String getBcomment() {
		return bcomment;
	}

	public int getIs_forumer() {
		return is_forumer;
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

	public String getFloor_id() {
		return floor_id;
	}

	public List<Pic> getPics() {
		return pics;
	}
}
