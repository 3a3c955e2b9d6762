/*
 * Bean holding a text string and an integer type, each with a getter and setter.
 */
package com.ixvitec.cin.gson.response;

public class JPush {

	private String txt;
	private int type;

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getTxt() {
		return txt;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

}
