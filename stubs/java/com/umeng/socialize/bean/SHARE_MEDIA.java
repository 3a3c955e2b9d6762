/* Stand-in for the Umeng share SDK, which can't be had here: the platforms the app names. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, WEIXIN, WEIXIN_CIRCLE, SINA
}
