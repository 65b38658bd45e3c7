/*
 * Holds the M, Site_id and Clienttype strings together with a Username and a Password. All five
 * are given to the single constructor and exposed through getters and setters, with no validation.
 */
package com.rallavik.myzke.bean;

public class DengluUp {
	private String M;
	private String Site_id;
	private String Clienttype;
	private String Username;
	private String Password;

	/**
	 * The password is kept as the exact string passed in; nothing here trims, copies or transforms
	 * it.
	 */
	public DengluUp(String m, String site_id, String clienttype,
			String username, String password) {
		super();
		M = m;
		Site_id = site_id;
		Clienttype = clienttype;
		Username = username;
		Password = password;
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

}
