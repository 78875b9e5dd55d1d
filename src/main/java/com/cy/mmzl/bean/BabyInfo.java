package com.cy.mmzl.bean;

/**
 * A baby's profile as getbaby returns it for editing: the baby and its place.
 */
public class BabyInfo extends Baby {
	private static final long serialVersionUID = 1L;
	private String province;
	private String city;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
