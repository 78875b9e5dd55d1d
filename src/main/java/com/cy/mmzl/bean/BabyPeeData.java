/*
 * Serializable record of one pee event, holding its time and a note as unparsed strings.
 */
package com.cy.mmzl.bean;

import java.io.Serializable;

public class BabyPeeData implements Serializable{
	private static final long serialVersionUID = 2651048271080647246L;
	private String pee_time;//尿尿时间    
      private String pee_alias;//备注  
	public String getPee_time() {
		return pee_time;
	}
	public void setPee_time(String pee_time) {
		this.pee_time = pee_time;
	}
	public String getPee_alias() {
		return pee_alias;
	}
	public void setPee_alias(String pee_alias) {
		this.pee_alias = pee_alias;
	}
      
}
