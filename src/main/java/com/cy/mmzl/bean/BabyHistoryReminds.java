/*
 * Serializable history entry of one reminder: its event type, caption and creation time, as
 * strings.
 */
package com.cy.mmzl.bean;

import java.io.Serializable;

public class BabyHistoryReminds implements Serializable{
	/**
	 * Same literal as the other reminder and pee beans; each class only needs its own value to
	 * stay fixed for saved copies to read back.
	 */
	private static final long serialVersionUID = 2651048271080647246L;
	private String remind_event;//事件类型   
     private String remind_caption;//日程标题
     private String remind_time;//记录创建时间   
	public String getRemind_event() {
		return remind_event;
	}
	public void setRemind_event(String remind_event) {
		this.remind_event = remind_event;
	}
	public String getRemind_caption() {
		return remind_caption;
	}
	public void setRemind_caption(String remind_caption) {
		this.remind_caption = remind_caption;
	}
	public String getRemind_time() {
		return remind_time;
	}
	public void setRemind_time(String remind_time) {
		this.remind_time = remind_time;
	}
	
}
