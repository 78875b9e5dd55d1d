// Stands in for the maker's library com.fz.adapter (list adapter binding rows through convert).
package com.fz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class QuickAdapter<T> extends BaseAdapter {
	protected final Context context;
	protected final int layoutResId;
	protected final List<T> data = new ArrayList<T>();

	public QuickAdapter(Context context, int layoutResId) {
		this(context, layoutResId, null);
	}

	public QuickAdapter(Context context, int layoutResId, List<T> data) {
		this.context = context;
		this.layoutResId = layoutResId;
		if (data != null) this.data.addAll(data);
	}

	protected abstract void convert(BaseAdapterHelper helper, T item);

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = convertView != null && convertView.getTag() instanceof BaseAdapterHelper
				? (BaseAdapterHelper) convertView.getTag()
				: new BaseAdapterHelper(context, LayoutInflater.from(context).inflate(layoutResId, parent, false));
		helper.position = position;
		convert(helper, getItem(position));
		return helper.getConvertView();
	}

	public void addAll(List<T> elem) {
		if (elem != null) data.addAll(elem);
		notifyDataSetChanged();
	}

	public void replaceAll(List<T> elem) {
		List<T> copy = elem == null ? null : new ArrayList<T>(elem);
		data.clear();
		addAll(copy);
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	public void update(T item) {
		int i = data.indexOf(item);
		if (i < 0) return;
		data.set(i, item);
		notifyDataSetChanged();
	}
}
