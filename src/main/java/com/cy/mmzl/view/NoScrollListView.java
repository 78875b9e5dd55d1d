package com.cy.mmzl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView nested in a list row: it is as tall as all its rows and does not scroll itself. */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
