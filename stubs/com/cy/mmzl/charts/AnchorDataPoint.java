// Stand-in for a chart library's anchor point (the stand-in draws no anchors).
package com.cy.mmzl.charts;

public class AnchorDataPoint {
}
