/*
 * Holds the shared M, Site_id and Clienttype strings plus a Mobile string. All four are passed to
 * one constructor and exposed through getters and setters.
 */
package com.rallavik.myzke.bean;

public class YzmUp {
	private String M;
	private String Site_id;
	private String Clienttype;
	private String Mobile;

	/**
	 * Parameters map one to one onto the fields in declaration order; nothing is checked, so nulls
	 * pass straight through.
	 */
	public YzmUp(String m, String site_id, String clienttype, String mobile) {
		super();
		M = m;
		Site_id = site_id;
		Clienttype = clienttype;
		Mobile = mobile;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getM() {
		return M;
	}

	public void setM(String m) {
		M = m;
	}

	public String getSite_id() {
		return Site_id;
	}

	public void setSite_id(String site_id) {
		Site_id = site_id;
	}

	public String getClienttype() {
		return Clienttype;
	}

	public void setClienttype(String clienttype) {
		Clienttype = clienttype;
	}

}
