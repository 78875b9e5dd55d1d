/*
 * Groups one baby's reminders with that baby's id, name, main contact and relation, all stored as
 * given.
 */
package com.cy.mmzl.bean;

import java.util.List;

public class AllAlarms {
	private String babyid;
	private String main_contact;
	/**
	 * The list object is kept as set, not copied, and is null until setRemindlist runs.
	 */
	private List<Alarms> remindlist;
	private String relation;
	private String bbname;
	
	public String getBabyid() {
		return babyid;
	}
	public void setBabyid(String babyid) {
		this.babyid = babyid;
	}
	public String getMain_contact() {
		return main_contact;
	}
	public void setMain_contact(String main_contact) {
		this.main_contact = main_contact;
	}
	public List<Alarms> getRemindlist() {
		return remindlist;
	}
	public void setRemindlist(List<Alarms> remindlist) {
		this.remindlist = remindlist;
	}
	public String getRelation() {
		return relation;
	}
	public void setRelation(String relation) {
		this.relation = relation;
	}
	public String getBbname() {
		return bbname;
	}
	public void setBbname(String bbname) {
		this.bbname = bbname;
	}
	
	
}
