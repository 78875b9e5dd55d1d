/*
 * Serializable daily tally holding a date, its weekday and the pee count, each as a string, so
 * callers parse the count themselves.
 */
package com.cy.mmzl.bean;

import java.io.Serializable;

public class BabyPeeCount implements Serializable {
	private static final long serialVersionUID = 2651048271080647246L;
	private String date;
	private String wday;
	private String peecount;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWday() {
		return wday;
	}

	public void setWday(String wday) {
		this.wday = wday;
	}

	public String getPeecount() {
		return peecount;
	}

	public void setPeecount(String peecount) {
		this.peecount = peecount;
	}

}
