// Stands in for the maker's library com.fz.adapter (row view holder of QuickAdapter).
package com.fz.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseAdapterHelper {
	private final Context context;
	private final View convertView;
	private final SparseArray<View> views = new SparseArray<View>();
	int position;

	BaseAdapterHelper(Context context, View convertView) {
		this.context = context;
		this.convertView = convertView;
		convertView.setTag(this);
	}

	View getConvertView() {
		return convertView;
	}

	public int getPosition() {
		return position;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View v = views.get(viewId);
		if (v == null) {
			v = convertView.findViewById(viewId);
			views.put(viewId, v);
		}
		return (V) v;
	}

	public BaseAdapterHelper setText(int viewId, CharSequence value) {
		this.<TextView> getView(viewId).setText(value);
		return this;
	}

	public BaseAdapterHelper setTextColorRes(int viewId, int colorRes) {
		this.<TextView> getView(viewId).setTextColor(context.getResources().getColor(colorRes));
		return this;
	}

	public BaseAdapterHelper setImageResource(int viewId, int drawableRes) {
		this.<ImageView> getView(viewId).setImageResource(drawableRes);
		return this;
	}

	public BaseAdapterHelper setBackgroundRes(int viewId, int backgroundRes) {
		getView(viewId).setBackgroundResource(backgroundRes);
		return this;
	}

	public BaseAdapterHelper setVisible(int viewId, boolean visible) {
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener l) {
		getView(viewId).setOnClickListener(l);
		return this;
	}
}
