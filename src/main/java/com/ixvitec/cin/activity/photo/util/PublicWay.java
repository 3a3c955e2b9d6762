/*
 * Shared static state for the whole process: an int num starting at 9, and one list of Activity
 * instances open to every caller.
 */
package com.ixvitec.cin.activity.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {

	public static int num = 9;
	public static List<Activity> activityList = new ArrayList<Activity>();
}
