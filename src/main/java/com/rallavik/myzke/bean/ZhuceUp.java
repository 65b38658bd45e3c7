/*
 * Groups eight strings into one object: the shared M, Site_id and Clienttype plus Invcode,
 * Username, Password, Code and Decode. It is built by one positional constructor and accessed
 * through plain getters and setters. It is the only bean here that overrides toString.
 */
package com.rallavik.myzke.bean;

public class ZhuceUp {
	private String M;
	private String Site_id;
	private String Clienttype;
	private String Invcode;
	private String Username;
	private String Password;
	private String Code;
	private String Decode;
	/**
	 * With eight String parameters in a row, misordered arguments still compile. Callers must keep
	 * this order: invcode before username, and code before decode.
	 */
	public ZhuceUp(String m, String site_id, String clienttype,
			String invcode, String username, String password, String code,
			String decode) {
		super();
		M = m;
		Site_id = site_id;
		Clienttype = clienttype;
		Invcode = invcode;
		Username = username;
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
	public String getInvcode() {
		return Invcode;
	}
	public void setInvcode(String invcode) {
		Invcode = invcode;
	}
	public String getUsername() {
		return Username;
	}
	public void setUsername(String username) {
		Username = username;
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
	/**
	 * Renders all eight fields in declaration order, as in "ZhuceUp [M=..., Site_id=..., ...]".
	 * String concatenation prints a null field as the word null.
	 */
	@Override
	public String toString() {
		return "ZhuceUp [M=" + M + ", Site_id=" + Site_id + ", Clienttype="
				+ Clienttype + ", Invcode=" + Invcode + ", Username="
				+ Username + ", Password=" + Password + ", Code=" + Code
				+ ", Decode=" + Decode + "]";
	}


}
