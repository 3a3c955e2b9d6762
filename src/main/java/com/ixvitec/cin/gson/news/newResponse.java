package com.ixvitec.cin.gson.news;

import com.ixvitec.cin.bean.ExtBean;
import com.ixvitec.cin.gson.article.Data;

/**
 * An article, with ext.is_focus telling whether its media account is followed.
 */
public class newResponse {
	private Data data;
	private ExtBean ext;

	public Data getData() {
		return data;
	}

	public ExtBean getExt() {
		return ext;
	}
}
