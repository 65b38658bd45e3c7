/*
 * Carries three shared strings (M, Site_id, Clienttype) plus the ints Tid and Page. All five are
 * set together by the constructor and exposed through plain getters and setters.
 */
package com.rallavik.myzke.bean;

public class ArticleUp {
	private String M;
	private String Site_id;
	private String Clienttype;
	private int Tid;
	private int Page;

	/**
	 * This is the only constructor, so every value must be supplied up front. Nothing is
	 * validated, and null strings are stored as given.
	 */
	public ArticleUp(String m, String site_id, String clienttype, int tid,
			int page) {
		super();
		M = m;
		Site_id = site_id;
		Clienttype = clienttype;
		Tid = tid;
		Page = page;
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

	public int getPage() {
		return Page;
	}

	public void setPage(int page) {
		Page = page;
	}

}
