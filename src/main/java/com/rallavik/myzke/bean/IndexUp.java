/*
 * Holds the M, Site_id and Clienttype strings plus an int Tid, all set together by the
 * constructor. It has the same shape as ArticleUp without the Page field.
 */
package com.rallavik.myzke.bean;

public class IndexUp {
	private String M;
	private String Site_id;
	private String Clienttype;
	private int Tid;

	/**
	 * Tid is a primitive int, so it can never be null; the strings are stored unchecked.
	 */
	public IndexUp(String m, String site_id, String clienttype, int tid) {
		super();
		M = m;
		Site_id = site_id;
		Clienttype = clienttype;
		Tid = tid;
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

	public int getTid() {
		return Tid;
	}

	public void setTid(int tid) {
		Tid = tid;
	}

}
