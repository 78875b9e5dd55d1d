/*
 * Serializable holder for a baby photo reference and the md5 string sent with it; nothing here
 * checks one against the other.
 */
package com.cy.mmzl.bean;

import java.io.Serializable;

public class BabyPhoto implements Serializable{
	private static final long serialVersionUID = 2651048271080647246L;
	private String photo;//宝宝头像
    private String photomd5;//头像md5
	public String getPhotomd5() {
		return photomd5;
	}
	public void setPhotomd5(String photomd5) {
		this.photomd5 = photomd5;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
    
}
