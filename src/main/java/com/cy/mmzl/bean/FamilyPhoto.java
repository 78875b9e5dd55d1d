/*
 * Serializable holder for a family photo and its md5 string, both stored as given with no check
 * between them.
 */
package com.cy.mmzl.bean;

import java.io.Serializable;

public class FamilyPhoto implements Serializable{
	private static final long serialVersionUID = 2651048271080647246L;
	private String photo;//家庭照片
    private String photomd5;//照片md5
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
