/*
 * Holds one page of article entries, each with its title, intro, counters, picture and icon URLs,
 * and its link.
 */
package com.rallavik.myzke.bean;

import java.util.List;

/**
 * Answer of the "home_article_more" request: one page of a catalog's articles.
 */
public class ArticleBack {
	/**
	 * This is null until set, e.g. when the answer carries no list, so callers must check it
	 * before iterating.
	 */
	private List<ArticleListBean> article_list;

	public List<ArticleListBean> getArticle_list() {
		return article_list;
	}
	public void setArticle_list(List<ArticleListBean> article_list) {
		this.article_list = article_list;
	}

	public static class ArticleListBean {
		private String title;
		private String intro;
		/**
		 * The read, share and like counts are ints, so a missing count reads as 0 rather than
		 * null.
		 */
		private int read_num;
		private int share_num;
		private int like_num;
		private String pic_url;
		/**
		 * pic_url, icon_url and url are separate strings; any of them may be null when the answer
		 * leaves it out.
		 */
		private String icon_url;
		private String url;

		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getIntro() {
			return intro;
		}
		public void setIntro(String intro) {
			this.intro = intro;
		}
		public int getRead_num() {
			return read_num;
		}
		public void setRead_num(int read_num) {
			this.read_num = read_num;
		}
		public int getShare_num() {
			return share_num;
		}
		public void setShare_num(int share_num) {
			this.share_num = share_num;
		}
		public int getLike_num() {
			return like_num;
		}
		public void setLike_num(int like_num) {
			this.like_num = like_num;
		}
		public String getPic_url() {
			return pic_url;
		}
		public void setPic_url(String pic_url) {
			this.pic_url = pic_url;
		}
		public String getIcon_url() {
			return icon_url;
		}
		public void setIcon_url(String icon_url) {
			this.icon_url = icon_url;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
	}
}
