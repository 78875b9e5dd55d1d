/*
 * Holds one name; the field is package-visible as well as exposed by accessors.
 */
package com.cy.mmzl.bean;

public class Relationship {
	String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
