/*
 * Holds one family member's fields as plain strings with getters and setters.
 */
package com.cy.mmzl.bean;

import java.io.Serializable;

/**
 * A family member of the current baby (getfamily); main_contact is "1" for the main contact.
 */
public class Family implements Serializable {
	/**
	 * Serialized copies stay readable while this id stays unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * account and phone are separate fields, and setting one leaves the other unchanged.
	 */
	private String account;
	private String phone;
	private String relation;
	/**
	 * Stored as text; this class never compares it with any value.
	 */
	private String main_contact;
	private String photo_url;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getMain_contact() {
		return main_contact;
	}

	public void setMain_contact(String main_contact) {
		this.main_contact = main_contact;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}
}
