package com.rallavik.myzke.bean;

import java.io.Serializable;

/**
 * Answer of the register request: status 0 is success. Travels in an Intent, so it and its parts are
 * Serializable.
 */
public class ZhuceBack implements Serializable {
	private int status;
	private String message;
	private CookieBean cookie;
	private UserBean user;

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
	public CookieBean getCookie() {
		return cookie;
	}
	public void setCookie(CookieBean cookie) {
		this.cookie = cookie;
	}
	public UserBean getUser() {
		return user;
	}
	public void setUser(UserBean user) {
		this.user = user;
	}

	public static class CookieBean implements Serializable {
		private String bus_auth;
		private String bus_loginuser;

		public String getBus_auth() {
			return bus_auth;
		}
		public void setBus_auth(String bus_auth) {
			this.bus_auth = bus_auth;
		}
		public String getBus_loginuser() {
			return bus_loginuser;
		}
		public void setBus_loginuser(String bus_loginuser) {
			this.bus_loginuser = bus_loginuser;
		}
	}

	public static class UserBean implements Serializable {
		private int uid;
		private String site_id;

		public int getUid() {
			return uid;
		}
		public void setUid(int uid) {
			this.uid = uid;
		}
		public String getSite_id() {
			return site_id;
		}
		public void setSite_id(String site_id) {
			this.site_id = site_id;
		}
	}
}
