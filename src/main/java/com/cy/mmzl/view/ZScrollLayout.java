/*
 * Scrolls its content sideways with animated Scroller moves of 1000 ms each, every move starting
 * from the previous target. computeScroll drives each frame.
 */
package com.cy.mmzl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ZScrollLayout extends LinearLayout {
	private Scroller mScroller;

	public ZScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	/**
	 * 弹性滑动
	 */
	public void startScroll(int startx, int dx) {
		// Starts from the last target X and ignores startx, so moves add up: dx 100 twice ends at
		// X 200 even if the first has not finished.
		mScroller.startScroll(mScroller.getFinalX(), 0, dx, 0, 1000);
		Log.i("mScroller", mScroller.getFinalX() + "");
		invalidate();
	}

	public void startLeftScroll(int dx) {
		mScroller.startScroll(mScroller.getFinalX(), 0, dx, 0, 1000);
		invalidate();
	};

	public void startRightScroll(int dx) {
		mScroller.startScroll(mScroller.getFinalX(), 0, dx, 0, 1000);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// True while a move runs; each frame scrolls to the current offset and asks for another
		// redraw, which calls this again.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
