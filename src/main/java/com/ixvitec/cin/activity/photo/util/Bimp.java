package com.ixvitec.cin.activity.photo.util;

import java.util.ArrayList;

/**
 * The pictures of the post being written, shared by the post screen and the album; max counts
 * those the picture grid has shown.
 */
public class Bimp {
	public static int max = 0;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
