// Stands in for the maker's library com.fz.baseview (adapter views laid out in one horizontal row).
package com.fz.baseview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter a) {
		if (adapter != null) adapter.unregisterDataSetObserver(observer);
		adapter = a;
		if (a != null) a.registerDataSetObserver(observer);
		fill();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fill() {
		removeAllViewsInLayout();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			final int pos = i;
			View v = adapter.getView(i, null, this);
			v.setOnClickListener(c -> performItemClick(c, pos, adapter.getItemId(pos)));
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			addViewInLayout(v, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int n = getChildCount(), w = 0, h = 0;
		boolean exact = MeasureSpec.getMode(widthSpec) == MeasureSpec.EXACTLY && n > 0;
		for (int i = 0; i < n; i++) {
			View c = getChildAt(i);
			ViewGroup.LayoutParams lp = c.getLayoutParams();
			int cw = exact && lp.width == ViewGroup.LayoutParams.MATCH_PARENT
					? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSpec) / n, MeasureSpec.EXACTLY)
					: getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width);
			c.measure(cw, getChildMeasureSpec(heightSpec, 0, lp.height));
			w += c.getMeasuredWidth();
			h = Math.max(h, c.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			c.layout(x, 0, x + c.getMeasuredWidth(), c.getMeasuredHeight());
			x += c.getMeasuredWidth();
		}
	}
}
