/*
 * Holds a category's id and title, which can only be set, never read back.
 */
package com.ixvitec.cin.bean;

/**
 * A news category.
 */
public class NewsClassify {
	private int id;
	private String title;

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
