/*
 * Holds one reminder record as strings, plus a numeric local id and a flag for whether it is
 * already in the phone's alarm clock. Values pass through unchecked, and no method parses the
 * time, date or period strings.
 */
package com.cy.mmzl.bean;

public class Alarms {
	/**
	 * -1 until set, which is what the empty constructor leaves.
	 */
	private long id = -1;
	private String remind_id;// 日程ID，全局ID
	private String remind_period;// 重复周期
	private String remind_time;// 时间
	private String remind_caption;// 标题
	private String remind_event;
	private String remind_date;
	private String remind_to;
	private String remind_ring;
	private String detail;
	private String img;
	private boolean inAlarmed; //是否已经添加到手机本地闹钟
	private String relation;
	/**
	 * Kept as a string, so its enabled value is whatever text was stored, not a boolean.
	 */
	private String remind_enable;//是否可用
	private String create_account;
	
	/**
	 * Leaves every string null, id at -1 and inAlarmed false.
	 */
	public Alarms(){};
	
	/**
	 * Builds a reminder for display. Id, time and caption go through their setters, while detail,
	 * image URL and the in-alarm flag are assigned directly; every other string field stays null.
	 */
	public Alarms(long id, String time, String title,String detail,String imgUrl,boolean isInAlarmed){
		setId(id);
		setRemind_time(time);
		setRemind_caption(title);
		this.detail = detail;
		this.img = imgUrl;
		this.inAlarmed = isInAlarmed;
	}
	
	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	
	public boolean isInAlarmed() {
		return inAlarmed;
	}

	/**
	 * Only changes this object's flag; nothing here touches the phone's alarms.
	 */
	public void setInAlarmed(boolean inAlarmed) {
		this.inAlarmed = inAlarmed;
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}

	public String getRemind_id() {
		return remind_id;
	}
	public void setRemind_id(String remind_id) {
		this.remind_id = remind_id;
	}
	
	public String getRemind_period() {
		return remind_period;
	}
	public void setRemind_period(String remind_period) {
		this.remind_period = remind_period;
	}
	public String getRemind_time() {
		return remind_time;
	}
	public void setRemind_time(String remind_time) {
		this.remind_time = remind_time;
	}
	public String getRemind_caption() {
		return remind_caption;
	}
	public void setRemind_caption(String remind_caption) {
		this.remind_caption = remind_caption;
	}
	
	public String getRemind_event() {
		return remind_event;
	}
	
	public void setRemind_event(String remind_event) {
		this.remind_event = remind_event;
	}

	
	public String getRemind_date() {
		return remind_date;
	}
	
	public void setRemind_date(String remind_date) {
		this.remind_date = remind_date;
	}

	public String getRemind_to() {
		return remind_to;
	}
	
	public void setRemind_to(String remind_to) {
		this.remind_to = remind_to;
	}

	public String getRemind_ring() {
		return remind_ring;
	}
	
	public void setRemind_ring(String remind_ring) {
		this.remind_ring = remind_ring;
	}

	
	public String getRelation() {
		return relation;
	}
	
	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getRemind_enable() {
		return remind_enable;
	}
	
	public void setRemind_enable(String remind_enable) {
		this.remind_enable = remind_enable;
	}

	public String getCreate_account() {
		return create_account;
	}

	public void setCreate_account(String create_account) {
		this.create_account = create_account;
	}
	
	
}
