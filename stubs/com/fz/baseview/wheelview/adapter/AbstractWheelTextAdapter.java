// Stands in for the maker's library com.fz.baseview.wheelview (text rows of a wheel picker).
package com.fz.baseview.wheelview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
	public static final int NO_RESOURCE = 0;

	protected final Context context;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int id) {
		itemTextResourceId = id;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/** The row view for index: itemResource inflated (or a TextView) with the item text set. */
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) return null;
		View view = convertView;
		if (view == null) {
			view = itemResourceId == NO_RESOURCE ? new TextView(context)
					: LayoutInflater.from(context).inflate(itemResourceId, parent, false);
		}
		View tv = itemTextResourceId == NO_RESOURCE ? view : view.findViewById(itemTextResourceId);
		if (tv instanceof TextView) {
			((TextView) tv).setText(getItemText(index));
			configureTextView((TextView) tv);
		}
		return view;
	}

	protected void configureTextView(TextView view) {
		view.setGravity(Gravity.CENTER);
		view.setSingleLine();
	}
}
