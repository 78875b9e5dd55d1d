// Stands in for the maker's library com.fz.baseview (tab bar whose children, e.g. from XML, are the tabs).
package com.fz.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class FzTabWidget extends LinearLayout {

	public interface OnTabSelectionChanged {
		void onTabSelectionChanged(int tabIndex, boolean clicked);
	}

	private OnTabSelectionChanged listener;
	private int current;

	public FzTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		child.setOnClickListener(v -> {
			int i = indexOfChild(v);
			setCurrentTab(i);
			if (listener != null) listener.onTabSelectionChanged(i, true);
		});
		setCurrentTab(current);
	}

	public void setTabSelectionListener(OnTabSelectionChanged l) {
		listener = l;
	}

	/** Marks tab index as selected without calling the listener. */
	public void setCurrentTab(int index) {
		current = index;
		for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == index);
	}
}
