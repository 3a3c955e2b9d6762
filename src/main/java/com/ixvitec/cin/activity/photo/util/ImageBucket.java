/*
 * Holds a named group of image items, with a separate count field that starts at zero and is not
 * tied to the list's size.
 */
package com.ixvitec.cin.activity.photo.util;

import java.util.List;

public class ImageBucket {
	public String bucketName;

	public List<ImageItem> imageList;

	public int count = 0;
}
