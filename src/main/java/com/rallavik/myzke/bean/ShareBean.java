/*
 * Holds what a page offers to share: title, content, text, link, image and data URL, plus a
 * ShareTypeBean with per-platform switches.
 */
package com.rallavik.myzke.bean;

/**
 * The page's t_right_share head bar entry: what to share and on which platforms (1: allowed).
 */
public class ShareBean {
	private String share_title;
	private String share_content;
	private String share_text;
	private String share_url;
	private String share_img;
	private String share_data_url;
	/**
	 * This is null when the entry has no share_type. Callers must check it before reading the
	 * platform switches.
	 */
	private ShareTypeBean share_type;

	public String getShare_title() {
		return share_title;
	}
	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}
	public String getShare_content() {
		return share_content;
	}
	public void setShare_content(String share_content) {
		this.share_content = share_content;
	}
	public String getShare_text() {
		return share_text;
	}
	public void setShare_text(String share_text) {
		this.share_text = share_text;
	}
	public String getShare_url() {
		return share_url;
	}
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
	public String getShare_img() {
		return share_img;
	}
	public void setShare_img(String share_img) {
		this.share_img = share_img;
	}
	public String getShare_data_url() {
		return share_data_url;
	}
	public void setShare_data_url(String share_data_url) {
		this.share_data_url = share_data_url;
	}
	public ShareTypeBean getShare_type() {
		return share_type;
	}
	public void setShare_type(ShareTypeBean share_type) {
		this.share_type = share_type;
	}

	/**
	 * Each switch is an int that defaults to 0, so a platform missing from the entry counts as not
	 * allowed.
	 */
	public static class ShareTypeBean {
		private int weixin;
		private int qqzone;
		private int sinaweibo;

		public int getWeixin() {
			return weixin;
		}
		public void setWeixin(int weixin) {
			this.weixin = weixin;
		}
		public int getQqzone() {
			return qqzone;
		}
		public void setQqzone(int qqzone) {
			this.qqzone = qqzone;
		}
		public int getSinaweibo() {
			return sinaweibo;
		}
		public void setSinaweibo(int sinaweibo) {
			this.sinaweibo = sinaweibo;
		}
	}
}
