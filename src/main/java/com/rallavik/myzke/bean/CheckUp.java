/*
 * Bundles five strings into one object: the M, Site_id and Clienttype trio used by the other
 * beans, plus Mobile and Code. They are filled by one constructor and read or changed through
 * getters and setters.
 */
package com.rallavik.myzke.bean;

public class CheckUp {
	private String M;
	private String Site_id;
	private String Clienttype;
	private String Mobile;
	private String Code;

	/**
	 * The argument order is m, site_id, clienttype, mobile, code, which differs from the order of
	 * the accessors below, so callers must follow this signature. Values are stored unchecked.
	 */
	public CheckUp(String m, String site_id, String clienttype,String mobile, String code) {
		super();
		M = m;
		Site_id = site_id;
		Clienttype = clienttype;
		Mobile = mobile;
		Code = code;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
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
