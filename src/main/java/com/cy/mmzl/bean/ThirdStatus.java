/*
 * Holds three account strings with plain getters and setters, each null until set.
 */
package com.cy.mmzl.bean;

import java.io.Serializable;

/**
 * Holds three account strings. Changing serialVersionUID makes instances serialized earlier
 * unreadable.
 */
public class ThirdStatus implements Serializable{

	private static final long serialVersionUID = 2651048271080647246L;
	/**
	 * These fields have no defaults or checks, and any string, null included, is stored as given.
	 */
	private String account_wx;
	private String account_qq;
	private String account_wb;
	public String getAccount_wx() {
		return account_wx;
	}
	public void setAccount_wx(String account_wx) {
		this.account_wx = account_wx;
	}
	public String getAccount_qq() {
		return account_qq;
	}
	public void setAccount_qq(String account_qq) {
		this.account_qq = account_qq;
	}
	public String getAccount_wb() {
		return account_wb;
	}
	public void setAccount_wb(String account_wb) {
		this.account_wb = account_wb;
	}
}
