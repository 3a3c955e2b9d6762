package com.ixvitec.cin.news;

import com.ixvitec.cin.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Options {
	/**
	 * The display options of the lists' pictures: a placeholder while loading or on failure,
	 * cached in memory and on disk.
	 */
	public static DisplayImageOptions getListOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
