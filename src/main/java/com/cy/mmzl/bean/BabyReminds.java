/*
 * Serializable schedule entry for a baby, with every field a string kept exactly as set; nothing
 * here parses the dates, period or advance time.
 */
package com.cy.mmzl.bean;

import java.io.Serializable;

public class BabyReminds implements Serializable{

	/**
	 * Same literal as the other reminder beans; it must stay unchanged for serialized entries to
	 * load.
	 */
	private static final long serialVersionUID = 2651048271080647246L;
	private String remind_id;//事件ID    
	private String remind_event;// 事件类型
	private String remind_time;// 开始日期
	private String remind_period;// 重复周期
	/**
	 * Advance time as text; its unit is not fixed by this class.
	 */
	private String remind_before;//提前时间
	private String remind_ring;//铃声
	private String remind_caption;// 事件描述

	public String getRemind_id() {
		return remind_id;
	}

	public void setRemind_id(String remind_id) {
		this.remind_id = remind_id;
	}

	public String getRemind_event() {
		return remind_event;
	}

	public void setRemind_event(String remind_event) {
		this.remind_event = remind_event;
	}

	public String getRemind_time() {
		return remind_time;
	}

	public void setRemind_time(String remind_time) {
		this.remind_time = remind_time;
	}

	public String getRemind_period() {
		return remind_period;
	}

	public void setRemind_period(String remind_period) {
		this.remind_period = remind_period;
	}

	public String getRemind_before() {
		return remind_before;
	}

	public void setRemind_before(String remind_before) {
		this.remind_before = remind_before;
	}

	public String getRemind_ring() {
		return remind_ring;
	}

	public void setRemind_ring(String remind_ring) {
		this.remind_ring = remind_ring;
	}

	public String getRemind_caption() {
		return remind_caption;
	}

	public void setRemind_caption(String remind_caption) {
		this.remind_caption = remind_caption;
	}

	/**
	 * Static accessor for the class's serialVersionUID; it returns the same constant on every call
	 * and touches no instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
