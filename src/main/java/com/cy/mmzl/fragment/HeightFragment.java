/*
 * Shows two vertical wheels backed by StringWheelAdapter: one with a birth entry plus 1 to 12
 * months, the other with 13 cyclic ranges. initView builds both lists and sets the adapters. Each
 * wheel row is drawn from dialog_filter_item, with its text taken from the list by index.
 */
package com.cy.mmzl.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.base.BaseFragment;
import com.fz.baseview.wheelview.WheelVerticalView;
import com.fz.baseview.wheelview.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName HeightFragment
 * @Description 身高尺
 */
public class HeightFragment extends BaseFragment {
	@ViewInject(id = R.id.height_age)
	private WheelVerticalView ageWheel;
	@ViewInject(id = R.id.height_standard)
	private WheelVerticalView standardWheel;
	private StringWheelAdapter adapter;
	private List<String> age;
	private List<String> height;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		return inflater.inflate(R.layout.fragment_height, null);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		initAdapter();
		
	}

	private void initAdapter() {
		age = new ArrayList<String>();
		age.add("出生");
		for (int i = 1; i <= 12; i++) {
			age.add(i + "月");
		}
		adapter = new StringWheelAdapter(getActivity(), age);
		ageWheel.setViewAdapter(adapter);
		// The list has 13 entries, with 12 visible at once.
		ageWheel.setVisibleItems(12);
		height = new ArrayList<String>();
		for (int i = 1; i < 14; i++) {
			// Each range runs from i * 5 to i * 5 + 10, zero-padded to two digits: i = 1 gives
			// "05-15" and i = 13 gives "65-75".
			height.add(String.format("%02d-%02d", i * 5, i * 5 + 10));
		}
		standardWheel.setViewAdapter(new StringWheelAdapter(getActivity(), height));
		standardWheel.setCyclic(true);
	}

	private class StringWheelAdapter extends AbstractWheelTextAdapter {
		private List<String> data;

		// Contructor
		protected StringWheelAdapter(Context context, List<String> data) {
			// Rows inflate dialog_filter_item and show their text in filter_item_text.
			super(context, R.layout.dialog_filter_item, 0);
			this.data = data;
			setItemTextResource(R.id.filter_item_text);
		}

		protected StringWheelAdapter(Context context) {
			super(context, R.layout.dialog_filter_item, 0);
			setItemTextResource(R.id.filter_item_text);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The base class inflates or reuses the row, and the text is then set from data at
			// index.
			View view = super.getItem(index, cachedView, parent);
			TextView filter = (TextView) view
					.findViewById(R.id.filter_item_text);
			filter.setText(data.get(index));
			return view;
		}

		@Override
		public int getItemsCount() {
			// The row count comes from the list, so data must be set.
			return data.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return data.get(index);
		}
	}
}
