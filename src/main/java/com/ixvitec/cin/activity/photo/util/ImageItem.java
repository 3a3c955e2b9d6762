package com.ixvitec.cin.activity.photo.util;

import android.graphics.Bitmap;

/**
 * One picture of a post: the file (or url) it comes from and its bitmap, when decoded.
 */
public class ImageItem {
	private String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
