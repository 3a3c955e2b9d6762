package com.ixvitec.cin.activity.post;

/**
 * User/userInfo's ext: the points of the day's first visit and whether signed in today.
 */
public class Root {
	private Ext ext;

	public Ext getExt() {
		return ext;
	}

	/** score: the points earned; is_sign: 1 when checked in today. */
	public static class Ext {
		private int score;
		private int is_sign;

		public int getScore() {
			return score;
		}

		public int getIs_sign() {
			return is_sign;
		}
	}
}
