/*
 * Holds the parent's name, birthday and photo address as strings with plain getters and setters.
 */
package com.cy.mmzl.bean;

import java.io.Serializable;

/**
 * The parent's profile (getinfo).
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * Stored as text; it is not parsed or checked here.
	 */
	private String birthday;
	private String photo_url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}
}
