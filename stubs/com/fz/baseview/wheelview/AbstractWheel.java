// Stands in for the maker's library com.fz.baseview.wheelview (a picker showing rows around the current item).
package com.fz.baseview.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fz.baseview.wheelview.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/** Shows visibleItems rows with the current item in the middle; a drag of one row height or a tap on a row moves it. */
public abstract class AbstractWheel extends LinearLayout {
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private AbstractWheelTextAdapter adapter;
	private int current, visible = 5;
	private boolean cyclic, allVisible;
	private float downY;
	private boolean moved;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		current = Math.max(0, Math.min(current, count() - 1));
		invalidateItemsLayout(true);
	}

	public AbstractWheelTextAdapter getViewAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int index) {
		int n = count();
		if (n == 0) return;
		index = cyclic ? (index % n + n) % n : Math.max(0, Math.min(index, n - 1));
		if (index == current) return;
		int old = current;
		current = index;
		invalidateItemsLayout(false);
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(listeners)) l.onChanged(this, old, index);
	}

	public void setCurrentItem(int index, boolean animated) {
		setCurrentItem(index);
	}

	public void addChangingListener(OnWheelChangedListener l) {
		listeners.add(l);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidateItemsLayout(false);
	}

	public void setVisibleItems(int count) {
		visible = Math.max(1, count);
		invalidateItemsLayout(false);
	}

	/** True shows the rows around the current one at full strength instead of faded. */
	public void setAllItemsVisible(boolean all) {
		allVisible = all;
		invalidateItemsLayout(false);
	}

	/** Rebuilds the rows through the adapter's getItem. */
	public void invalidateItemsLayout(boolean clearCaches) {
		removeAllViews();
		int n = count();
		for (int k = -(visible / 2); n > 0 && k < visible - visible / 2; k++) {
			int i = cyclic ? ((current + k) % n + n) % n : current + k;
			boolean in = i >= 0 && i < n;
			View v = adapter.getItem(in ? i : 0, null, this);
			if (!in) v.setVisibility(INVISIBLE);
			else if (k != 0 && !allVisible) v.setAlpha(0.5f);
			addView(v);
		}
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!isEnabled() || count() == 0) return false;
		float y = e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			moved = false;
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int row = Math.max(1, getHeight() / Math.max(1, getChildCount()));
			int steps = (int) ((downY - y) / row);
			if (steps != 0) {
				moved = true;
				downY -= steps * row;
				setCurrentItem(current + steps);
			}
			break;
		case MotionEvent.ACTION_UP:
			for (int c = 0; !moved && c < getChildCount(); c++) {
				if (y >= getChildAt(c).getTop() && y < getChildAt(c).getBottom()) setCurrentItem(current + c - visible / 2);
			}
			break;
		}
		return true;
	}
}
