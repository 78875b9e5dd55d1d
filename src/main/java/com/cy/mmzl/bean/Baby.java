/*
 * A plain Serializable holder with getters and setters for one baby's fields, all kept as strings
 * except the device list.
 */
package com.cy.mmzl.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A baby of the account as the server lists it (babylist, getbaby); devlist holds its paired sensors.
 */
public class Baby implements Serializable {
	/**
	 * Serialized copies stay readable only while this id stays the same.
	 */
	private static final long serialVersionUID = 1L;
	private String babyid;
	private String name;
	private String sex;
	/**
	 * The birthday is stored as text and is not parsed or checked here.
	 */
	private String birthday;
	private String relationship;
	private String main_contact;
	private String photo_url;
	/**
	 * Null until set. getDevlist returns the stored list itself, so changes made through it change
	 * this baby.
	 */
	private List<Device> devlist;

	public String getBabyid() {
		return babyid;
	}

	public void setBabyid(String babyid) {
		this.babyid = babyid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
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

	public List<Device> getDevlist() {
		return devlist;
	}

	public void setDevlist(List<Device> devlist) {
		this.devlist = devlist;
	}
}
