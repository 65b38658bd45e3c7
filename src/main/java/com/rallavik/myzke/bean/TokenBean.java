/*
 * Holds the single token string of a token answer, or null when the answer has none.
 */
package com.rallavik.myzke.bean;

/**
 * Answer of the IM user service's token/get.
 */
public class TokenBean {
	private String token;

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
