/*
 * Writes or clears the current baby's name, birthday, relation, contact and ID on the
 * MyApplication singleton. clearBabyInfo sets all five to empty strings, which MoreFragment treats
 * as "no baby" when it checks the ID.
 */
package com.cy.mmzl.utils;

import com.cy.mmzl.activities.MyApplication;

/*
 * 宝宝相关
 */
public class BabyUtils {

	/**
	 * 宝宝信息初始化
	 * 
	 * @param babyName
	 * @param babyBirthDay
	 * @param relation
	 * @param BabyContact
	 * @param BabyID
	 */
	public static void initBaby(String babyName, String babyBirthDay,
			String relation, String BabyContact, String BabyID) {
		// Arguments are stored as given, without checks; pass all five together so the fields
		// describe one baby.
		MyApplication.getInstance().setCurrentBabyName(babyName);
		MyApplication.getInstance().setCurrentBabyBirthday(babyBirthDay);
		MyApplication.getInstance().setCurrentBabyRelation(relation);
		MyApplication.getInstance().setCurrentBabyContact(BabyContact);
		MyApplication.getInstance().setCurrentBabyID(BabyID);
	}

	public static void clearBabyInfo() {
		MyApplication.getInstance().setCurrentBabyName("");
		MyApplication.getInstance().setCurrentBabyBirthday("");
		MyApplication.getInstance().setCurrentBabyRelation("");
		MyApplication.getInstance().setCurrentBabyContact("");
		MyApplication.getInstance().setCurrentBabyID("");
	}
}
