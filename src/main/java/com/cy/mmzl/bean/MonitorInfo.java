/*
 * Serializable monitoring summary: average daily pee count, remaining power, pad size and today's
 * count, all as strings for callers to parse.
 */
package com.cy.mmzl.bean;

import java.io.Serializable;

public class MonitorInfo implements Serializable{
	/**
	 * 1L differs from the shared literal the other beans use; changing it stops copies saved under
	 * the old value from reading back.
	 */
	private static final long serialVersionUID = 1L;
	private String daycount;//平均每天尿尿次数
	private String remainder;//剩余电量  
	private String zlsize;//棉芯尺寸
	private String today_peecount;//今天尿尿次数

	public String getToday_peecount() {
		return today_peecount;
	}
	public void setToday_peecount(String today_peecount) {
		this.today_peecount = today_peecount;
	}
	public String getDaycount() {
		return daycount;
	}
	public void setDaycount(String daycount) {
		this.daycount = daycount;
	}
	public String getRemainder() {
		return remainder;
	}
	public void setRemainder(String remainder) {
		this.remainder = remainder;
	}
	public String getZlsize() {
		return zlsize;
	}
	public void setZlsize(String zlsize) {
		this.zlsize = zlsize;
	}

   
}
