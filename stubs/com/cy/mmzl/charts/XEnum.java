// Stand-in for a chart library's enum holder.
package com.cy.mmzl.charts;

public class XEnum {
	public enum LineStyle {
		SOLID, DASH
	}

	public enum DotStyle {
		HIDE, DOT
	}
}
