/*
 * Groups seven strings into one object: the shared M, Site_id and Clienttype plus Mobile,
 * Password, Code and Decode. It is built by a single constructor and accessed through plain
 * getters and setters.
 */
package com.rallavik.myzke.bean;

public class ForgetUp {
	private String M;
	private String Site_id;
	private String Clienttype;
	private String Mobile;
	private String Password;
	private String Code;
	private String Decode;
	
	/**
	 * All seven parameters are positional Strings, so swapping code and decode, or mobile and
	 * password, still compiles. Callers must keep this exact order.
	 */
	public ForgetUp(String m, String site_id, String clienttype,
			String mobile, String password, String code, String decode) {
		super();
		M = m;
		Site_id = site_id;
		Clienttype = clienttype;
		Mobile = mobile;
		Password = password;
		Code = code;
		Decode = decode;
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
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	public String getPassword() {
		return Password;
	}
	public void setPassword(String password) {
		Password = password;
	}
	public String getCode() {
		return Code;
	}
	public void setCode(String code) {
		Code = code;
	}
	public String getDecode() {
		return Decode;
	}
	public void setDecode(String decode) {
		Decode = decode;
	}
	

}
