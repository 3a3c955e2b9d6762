/*
 * One category: an int id and its display title, both read-only.
 */
package com.ixvitec.cin.gson.category;

/**
 * A news category.
 */
public class Data {
	private int id;
	private String title;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
