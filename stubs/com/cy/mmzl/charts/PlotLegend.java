// Stand-in for a chart library's legend.
package com.cy.mmzl.charts;

/** The app always hides the legend, so the stand-in draws none. */
public class PlotLegend {

	public void hide() {
	}
}
