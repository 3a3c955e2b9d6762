/*
 * Plain data for a media account's profile, with every field held as a string.
 */
package com.ixvitec.cin.bean;

/**
 * A media account's profile.
 */
public class UserBean {
	/**
	 * This id is a string, unlike the numeric id of DingYueEntity.
	 */
	private String id;
	private String media_id;
	private String media_name;
	private String avatar;
	private String summary;
	private String tel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMedia_id() {
		return media_id;
	}

	public void setMedia_id(String media_id) {
		this.media_id = media_id;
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

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
