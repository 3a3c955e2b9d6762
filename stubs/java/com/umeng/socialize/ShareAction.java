/*
 * Stand-in for the Umeng share SDK's share, which can't be had here: share() records what it would
 * send (SENT) and reports success; open() shows the share board, which picks the first platform on
 * offer.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
	/** What each share would have sent: platform, title, text, target URL, picture URL. */
	public static final List<String[]> SENT = new ArrayList<String[]>();
	private SHARE_MEDIA platform;
	private SHARE_MEDIA[] displayList;
	private UMShareListener callback;
	private ShareBoardlistener boardListener;
	private String text;
	private String title;
	private String targetUrl;
	private UMImage media;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
		this.displayList = displayList;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public ShareAction setListenerList(UMShareListener... listeners) {
		this.callback = listeners[0];
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener boardListener) {
		this.boardListener = boardListener;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public void share() {
		SENT.add(new String[] {String.valueOf(platform), title, text, targetUrl, media == null ? null : media.url});
		if (callback != null) {
			callback.onResult(platform);
		}
	}

	public void open() {
		SHARE_MEDIA first = displayList[0];
		if (boardListener != null) {
			boardListener.onclick(new SnsPlatform(first), first);
		} else {
			setPlatform(first).share();
		}
	}
}
