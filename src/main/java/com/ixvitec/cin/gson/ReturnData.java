package com.ixvitec.cin.gson;

/**
 * A server answer read for its code and msg alone.
 */
public class ReturnData {
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
