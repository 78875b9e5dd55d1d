package com.cy.mmzl.bean;

import java.io.Serializable;

/**
 * The data of a login or register reply: the session and the account (phone number).
 */
public class RegisterAndLogin implements Serializable {
	private static final long serialVersionUID = 1L;
	private String session;
	private String account;

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
