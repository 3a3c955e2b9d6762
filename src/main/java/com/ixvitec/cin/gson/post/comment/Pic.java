package com.ixvitec.cin.gson.post.comment;

/**
 * A picture in a post comment.
 */
public class Pic {
	private String img_url;

	public String getImg_url() {
		return img_url;
	}
}
