/*
 * One picture with its address, remark and pixel size. Because it is Serializable, it can be put
 * into an Intent or a Bundle. Only the address has a setter, so it alone can be rewritten after
 * loading.
 */
package com.ixvitec.cin.gson.post;

import java.io.Serializable;

/**
 * A picture: an uploaded post picture or an article cover.
 */
public class Cover implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String img_url;
	private String img_remark;
	private int width;
	private int height;

	public int getId() {
		return id;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getImg_remark() {
		return img_remark;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
