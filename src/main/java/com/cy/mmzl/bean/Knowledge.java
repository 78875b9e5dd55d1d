/*
 * Holds one article's fields, with the image list and a single-string form of it side by side.
 */
package com.cy.mmzl.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A knowledge article; stored by FinalDb too, with img kept as the comma-joined imgs column (id is the row key).
 */
public class Knowledge implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * An int that defaults to 0 until set, separate from the string kid.
	 */
	private int id;
	private String kid;
	private String title;
	private String tag;
	private String readnumber;
	private String date;
	/**
	 * A string, not a boolean, and its values are not checked here.
	 */
	private String iscollection;
	private String url;
	/**
	 * img and imgs are set independently. Nothing in this class builds one from the other, so each
	 * has to be set on its own.
	 */
	private ArrayList<String> img;
	private String imgs;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKid() {
		return kid;
	}

	public void setKid(String kid) {
		this.kid = kid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getReadnumber() {
		return readnumber;
	}

	public void setReadnumber(String readnumber) {
		this.readnumber = readnumber;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIscollection() {
		return iscollection;
	}

	public void setIscollection(String iscollection) {
		this.iscollection = iscollection;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<String> getImg() {
		return img;
	}

	public void setImg(ArrayList<String> img) {
		this.img = img;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
}
