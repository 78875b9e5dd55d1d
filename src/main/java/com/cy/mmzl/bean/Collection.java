/*
 * Groups saved articles under one date string. The nested article class holds each entry's title
 * and url.
 */
package com.cy.mmzl.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The saved articles of one date (getcollectionlist).
 */
public class Collection implements Serializable {
	private static final long serialVersionUID = 1L;
	private String date;
	/**
	 * The element type is the nested article class. The getter returns the stored list itself,
	 * which is null until set.
	 */
	private ArrayList<article> article;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public ArrayList<article> getArticle() {
		return article;
	}

	public void setArticle(ArrayList<article> article) {
		this.article = article;
	}

	/**
	 * One saved article.
	 */
	public static class article implements Serializable {
		private static final long serialVersionUID = 1L;
		private String title;
		/**
		 * Stored as given; nothing here checks that it is a valid address.
		 */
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
}
