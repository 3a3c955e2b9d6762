package com.ixvitec.cin.gson.topic;

/**
 * The count of unread messages.
 */
public class Ext {
	private int not_read_message;

	public int getNot_read_message() {
		return not_read_message;
	}
}
