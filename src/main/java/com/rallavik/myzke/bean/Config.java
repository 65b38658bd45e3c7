/*
 * Holds one PlatformBean each for three share platforms: whether the platform is open, and its app
 * id and key.
 */
package com.rallavik.myzke.bean;

/**
 * Answer of app_config.php: for each share platform whether it is open (isopen 1), and its app id
 * and key.
 */
public class Config {
	/**
	 * A platform missing from the answer leaves its field null.
	 */
	private PlatformBean weixin;
	private PlatformBean sinaweibo;
	private PlatformBean qqzone;

	public PlatformBean getWeixin() {
		return weixin;
	}
	public void setWeixin(PlatformBean weixin) {
		this.weixin = weixin;
	}
	public PlatformBean getSinaweibo() {
		return sinaweibo;
	}
	public void setSinaweibo(PlatformBean sinaweibo) {
		this.sinaweibo = sinaweibo;
	}
	public PlatformBean getQqzone() {
		return qqzone;
	}
	public void setQqzone(PlatformBean qqzone) {
		this.qqzone = qqzone;
	}

	public static class PlatformBean {
		/**
		 * This defaults to 0 when missing, so an absent flag reads as closed.
		 */
		private int isopen;
		private String appid;
		private String key;

		public int getIsopen() {
			return isopen;
		}
		public void setIsopen(int isopen) {
			this.isopen = isopen;
		}
		public String getAppid() {
			return appid;
		}
		public void setAppid(String appid) {
			this.appid = appid;
		}
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
	}
}
