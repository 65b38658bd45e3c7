/*
 * Plain holder for five strings (verison, desc, url, verison_new, verison_min) with only setters
 * and getters. Unlike the other beans it declares no constructor, so the default one leaves every
 * field null until it is set.
 */
package com.rallavik.myzke.bean;

public class VersionBean {
	private String verison;
	private String desc;
	private String url;
	private String verison_new;
	private String verison_min;
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getVerison_min() {
		return verison_min;
	}
	public void setVerison_min(String verison_min) {
		this.verison_min = verison_min;
	}
	public String getVerison_new() {
		return verison_new;
	}
	public void setVerison_new(String verison_new) {
		this.verison_new = verison_new;
	}
	public String getVerison() {
		return verison;
	}
	public void setVerison(String verison) {
		this.verison = verison;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}

}
