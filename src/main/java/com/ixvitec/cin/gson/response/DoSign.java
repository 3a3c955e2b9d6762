package com.ixvitec.cin.gson.response;

import com.ixvitec.cin.gson.post.ext.Ext;

/**
 * The check-in answer: ext.score is the points it earned.
 */
public class DoSign {
	private Ext ext;

	public Ext getExt() {
		return ext;
	}
}
