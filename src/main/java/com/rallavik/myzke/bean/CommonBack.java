/*
 * Holds the status, message and decode fields of a verification code answer.
 */
package com.rallavik.myzke.bean;

/**
 * Answer of the verification code request: status 0 is success, decode goes back with the form.
 */
public class CommonBack {
	/**
	 * This int defaults to 0 when the answer has no status, so a missing status reads the same as
	 * success.
	 */
	private int status;
	private String message;
	private String decode;

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getDecode() {
		return decode;
	}
	public void setDecode(String decode) {
		this.decode = decode;
	}
}
