/*
 * Plain data for one list row: identifiers, text, source, time, comment count, category, a layout
 * flag, picture urls and per-user status flags. newsId, newsCategory, newsCategoryId, mark,
 * interestedStatus and readStatus have only setters, so nothing in this class reads them back.
 */
package com.ixvitec.cin.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * An article row in a list; publishTime is seconds.
 */
public class NewsEntity {
	private int id;
	private int newsId;
	private String title;
	private String source;
	private String summary;
	/**
	 * A string of seconds: parse it and multiply by 1000 before building a java.util.Date.
	 */
	private String publishTime;
	private int commentNum;
	private String newsCategory;
	private int newsCategoryId;
	private int mark;
	/**
	 * The boolean getters use a get prefix, such as getIsLarge, rather than is.
	 */
	private boolean isLarge;
	/**
	 * Starts as an empty list, so getPicList returns a list even when it was never set; setPicList
	 * replaces it with whatever is passed.
	 */
	private List<String> picList = new ArrayList<String>();
	private boolean collectStatus;
	private boolean likeStatus;
	private boolean interestedStatus;
	private boolean readStatus;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public void setNewsCategory(String newsCategory) {
		this.newsCategory = newsCategory;
	}

	public void setNewsCategoryId(int newsCategoryId) {
		this.newsCategoryId = newsCategoryId;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public boolean getIsLarge() {
		return isLarge;
	}

	public void setIsLarge(boolean isLarge) {
		this.isLarge = isLarge;
	}

	public List<String> getPicList() {
		return picList;
	}

	public void setPicList(List<String> picList) {
		this.picList = picList;
	}

	public boolean getCollectStatus() {
		return collectStatus;
	}

	public void setCollectStatus(boolean collectStatus) {
		this.collectStatus = collectStatus;
	}

	public boolean getLikeStatus() {
		return likeStatus;
	}

	public void setLikeStatus(boolean likeStatus) {
		this.likeStatus = likeStatus;
	}

	public void setInterestedStatus(boolean interestedStatus) {
		this.interestedStatus = interestedStatus;
	}

	public void setReadStatus(boolean readStatus) {
		this.readStatus = readStatus;
	}
}
