/*
 * Inherits all its behaviour from Umeng's WeChat callback activity, adding nothing of its own.
 */
package com.ixvitec.cin.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {}
