/*
 * Holds a status code and a UserBean payload, which have getters but no setters.
 */
package com.ixvitec.cin.bean;

/**
 * Media/getdetail's answer.
 */
public class UserBeanResponse {
	private int code;
	private UserBean data;

	public int getCode() {
		return code;
	}

	public UserBean getData() {
		return data;
	}
}
