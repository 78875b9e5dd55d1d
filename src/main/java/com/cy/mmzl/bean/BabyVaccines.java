/*
 * Serializable record of one vaccine for a baby: its identity, name, age, details, check date and
 * reminder time, plus two status fields, all plain strings with no parsing or validation.
 */
package com.cy.mmzl.bean;

import java.io.Serializable;

public class BabyVaccines implements Serializable{

	/**
	 * Shared literal with the other beans; kept fixed per class.
	 */
	private static final long serialVersionUID = 2651048271080647246L;
	private String vaccine_id;
    private String vaccine_name;
    private String vaccine_age;
    private String vaccine_detail;
    private String check_date;
    private String remind_time;
    /**
     * Whether a reminder is set, as text; this class gives no meaning to its values.
     */
    private String isremind;
    /**
     * Whether the vaccine was given, as text, so comparisons must use the same string form the
     * data supplies.
     */
    private String isvaccine;
	public String getVaccine_id() {
		return vaccine_id;
	}
	public void setVaccine_id(String vaccine_id) {
		this.vaccine_id = vaccine_id;
	}
	public String getVaccine_name() {
		return vaccine_name;
	}
	public void setVaccine_name(String vaccine_name) {
		this.vaccine_name = vaccine_name;
	}
	public String getVaccine_age() {
		return vaccine_age;
	}
	public void setVaccine_age(String vaccine_age) {
		this.vaccine_age = vaccine_age;
	}
	public String getVaccine_detail() {
		return vaccine_detail;
	}
	public void setVaccine_detail(String vaccine_detail) {
		this.vaccine_detail = vaccine_detail;
	}
	public String getCheck_date() {
		return check_date;
	}
	public void setCheck_date(String check_date) {
		this.check_date = check_date;
	}
	public String getRemind_time() {
		return remind_time;
	}
	public void setRemind_time(String remind_time) {
		this.remind_time = remind_time;
	}
	public String getIsremind() {
		return isremind;
	}
	public void setIsremind(String isremind) {
		this.isremind = isremind;
	}
	public String getIsvaccine() {
		return isvaccine;
	}
	public void setIsvaccine(String isvaccine) {
		this.isvaccine = isvaccine;
	}
	
      
}
