package com.cy.mmzl.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Covers a list or a detail screen while it loads ("加载中..."), when it has nothing to show (mode 1)
 * or when loading failed (mode 2, the caller adds a tap-to-retry listener). setMode and setText
 * make it visible again.
 */
public class EmptyView extends FrameLayout {
	private final TextView mText;

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.WHITE);
		setClickable(true);
		mText = new TextView(context);
		mText.setGravity(Gravity.CENTER);
		mText.setTextColor(Color.GRAY);
		mText.setText("加载中...");
		addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		setText(mode == 2 ? "加载失败，点击重试" : "暂无数据");
	}

	public void setText(CharSequence text) {
		mText.setText(text);
		setVisibility(VISIBLE);
	}
}
