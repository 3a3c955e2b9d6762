package com.ixvitec.cin.gson.post.ext;

/**
 * The points an action earned.
 */
public class Ext {
	private int score;

	public int getScore() {
		return score;
	}
}
