/*
 * Holds the four rank values as strings, so any number formatting or parsing is left to the
 * caller.
 */
package com.cy.mmzl.bean;

import java.io.Serializable;

/**
 * The baby's activity rank (getrank): level, percent beaten, days of activity and the next level.
 */
public class BabyRankData implements Serializable {
	/**
	 * Keeping this id fixed lets serialized copies be read back by this class.
	 */
	private static final long serialVersionUID = 1L;
	private String level;
	/**
	 * Kept as text with no range enforced, and null until set.
	 */
	private String percent;
	private String activetimes;
	private String nextlevel;

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getActivetimes() {
		return activetimes;
	}

	public void setActivetimes(String activetimes) {
		this.activetimes = activetimes;
	}

	public String getNextlevel() {
		return nextlevel;
	}

	public void setNextlevel(String nextlevel) {
		this.nextlevel = nextlevel;
	}
}
