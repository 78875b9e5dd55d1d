/*
 * Holds a fixed catalog of selectable sounds, each pairing a string id, a display name and an
 * integer resource id. getRings builds the list for one of two groups. getResIdByRingID and
 * getNameById map a stored id back to the same resource and name through their own switch tables.
 * The three tables are kept in step by hand, so a new sound must be added to all three or the
 * lookups return 0 or "" for it.
 */
package com.cy.mmzl.bean;

import com.cy.mmzl.R;

import java.util.ArrayList;
import java.util.List;

public class Ring {

	private String ring;
	
	private String name;
	
	private int resId;
	
	public Ring(){
		
	}

	/**
	 * Fills all three fields; the no-arg constructor above leaves the strings null and resId at 0.
	 */
	public Ring(String ring, String name,int resId) {
		super();
		this.ring = ring;
		this.name = name;
		this.resId = resId;
	}

	public String getRing() {
		return ring;
	}

	public void setRing(String ring) {
		this.ring = ring;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Type 0 yields ids "1" to "4"; any other value, negative included, yields ids "10" to "15". A
	 * new ArrayList is built on each call, so a caller can modify it freely.
	 */
	public static List<Ring> getRings(int type){
		List<Ring> rings = new ArrayList<Ring>();
		if (type == 0) {
			rings.add(new Ring("1", "妈妈我尿尿了",R.raw.mama));
			rings.add(new Ring("2", "爸爸我尿尿了",R.raw.baba));
			rings.add(new Ring("3", "奶奶我尿尿了",R.raw.nainai));
			rings.add(new Ring("4", "爷爷我尿尿了",R.raw.yeye));
		}else{
			rings.add(new Ring("10", "闹钟0",R.raw.alarm0));
			rings.add(new Ring("11", "闹钟1",R.raw.alarm1));
			rings.add(new Ring("12", "闹钟2",R.raw.alarm2));
			rings.add(new Ring("13", "流水声",R.raw.water));
			rings.add(new Ring("14", "3D音效",R.raw.threed));
			rings.add(new Ring("15", "你喜欢我吗？",R.raw.do_you_like_me));
		}
		
		return rings;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}
	
	/**
	 * Unknown ids hit the default branch and return 0, for example "5" gives 0 while "13" gives
	 * R.raw.water. A null ringId throws NullPointerException, because a switch on a String calls
	 * hashCode on it.
	 */
	public static int getResIdByRingID(String ringId){
		int rid = 0;
		switch (ringId) {
		case "1":
			rid = R.raw.mama;
			break;
		case "2":
			rid = R.raw.baba;
			break;
		case "3":
			rid = R.raw.nainai;
			break;
		case "4":
			rid = R.raw.yeye;
			break;
		case "10":
			rid = R.raw.alarm0;
			break;
		case "11":
			rid = R.raw.alarm1;
			break;
		case "12":
			rid = R.raw.alarm2;
			break;
		case "13":
			rid = R.raw.water;
			break;
		case "14":
			rid = R.raw.threed;
			break;
		case "15":
			rid = R.raw.do_you_like_me;
			break;

		default:
			break;
		}
		return rid;
	}
	/**
	 * Covers the same ids as getResIdByRingID. Unknown ids return an empty string, and null
	 * throws.
	 */
	public static String getNameById(String id) {
		String name = "";
		switch (id) {
		case "1":
			name = "妈妈我尿尿了";
			break;
		case "2":
			name = "爸爸我尿尿了";
			break;
		case "3":
			name = "奶奶我尿尿了";
			break;
		case "4":
			name = "爷爷我尿尿了";
			break;
		case "10":
			name = "闹钟0";
			break;
		case "11":
			name = "闹钟1";
			break;
		case "12":
			name = "闹钟2";
			break;
		case "13":
			name = "流水声";
			break;
		case "14":
			name = "3D音效";
			break;
		case "15":
			name = "你喜欢我吗？";
			break;

		default:
			break;
		}
		return name;
	}
	
}
