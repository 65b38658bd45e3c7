/*
 * Groups the home screen data into four lists: banner ads with a picture and link, notes with a
 * title and link, menu links, and catalog tabs with an id and title.
 */
package com.rallavik.myzke.bean;

import java.util.List;

/**
 * Answer of the "home" request: banner ads, notes, menu buttons and the catalog tabs.
 */
public class IndexBack {
	/**
	 * Each list is null until set and is not replaced by an empty list, so every getter's result
	 * needs a null check.
	 */
	private List<AdvListBean> adv_list;
	private List<NoteListBean> note_list;
	private List<MenuListBean> menu_list;
	private List<CatalogListBean> catalog_list;

	public List<AdvListBean> getAdv_list() {
		return adv_list;
	}
	public void setAdv_list(List<AdvListBean> adv_list) {
		this.adv_list = adv_list;
	}
	public List<NoteListBean> getNote_list() {
		return note_list;
	}
	public void setNote_list(List<NoteListBean> note_list) {
		this.note_list = note_list;
	}
	public List<MenuListBean> getMenu_list() {
		return menu_list;
	}
	public void setMenu_list(List<MenuListBean> menu_list) {
		this.menu_list = menu_list;
	}
	public List<CatalogListBean> getCatalog_list() {
		return catalog_list;
	}
	public void setCatalog_list(List<CatalogListBean> catalog_list) {
		this.catalog_list = catalog_list;
	}

	/**
	 * Each banner ad pairs a picture URL with the link it opens.
	 */
	public static class AdvListBean {
		private String pic_url;
		private String url;

		public String getPic_url() {
			return pic_url;
		}
		public void setPic_url(String pic_url) {
			this.pic_url = pic_url;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
	}

	/**
	 * Each note pairs a display title with the link it opens.
	 */
	public static class NoteListBean {
		private String title;
		private String url;

		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
	}

	/**
	 * A menu entry carries only its link.
	 */
	public static class MenuListBean {
		private String url;

		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
	}

	public static class CatalogListBean {
		/**
		 * A catalog's int id defaults to 0 when missing.
		 */
		private int id;
		private String title;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
	}
}
