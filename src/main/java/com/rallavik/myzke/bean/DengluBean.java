/*
 * Holds the user's avatar and name, nested under a value object.
 */
package com.rallavik.myzke.bean;

/**
 * Answer of the IM user service's users/get: the user's avatar and name in "value".
 */
public class DengluBean {
	/**
	 * This is null when the answer has no value object, and getValue().getAvatar() then throws.
	 */
	private ValueBean value;

	public ValueBean getValue() {
		return value;
	}
	public void setValue(ValueBean value) {
		this.value = value;
	}

	public static class ValueBean {
		private String avatar;
		private String username;

		public String getAvatar() {
			return avatar;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
	}
}
