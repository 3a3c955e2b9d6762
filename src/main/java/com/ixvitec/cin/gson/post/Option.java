/*
 * One vote option with its text, vote count and whole-number percentage. It is Serializable, so it
 * goes along with a serialized post.
 */
package com.ixvitec.cin.gson.post;

import java.io.Serializable;

/**
 * A vote post's option with its votes.
 */
public class Option implements Serializable {
	private static final long serialVersionUID = 1L;

	private int option_id;
	private String option;
	private int vote_count;
	private int vote_percent;

	public int getOption_id() {
		return option_id;
	}

	public String getOption() {
		return option;
	}

	public int getVote_count() {
		return vote_count;
	}

	public int getVote_percent() {
		return vote_percent;
	}
}
