/*
 * Drives a pair of vertical wheel pickers, one offering the sizes S, M, L and XL and the other the
 * counts 1 to 9. The constructor builds the count labels, then initDate installs an ArrayAdapter
 * on each wheel and selects the first entry. getSize and getNum later read back the text of
 * whichever entry each wheel currently shows.
 */
package com.cy.mmzl.utils;

import android.content.Context;

import com.cy.mmzl.R;
import com.fz.baseview.wheelview.WheelVerticalView;
import com.fz.baseview.wheelview.adapter.AbstractWheelTextAdapter;

public class ZnkViewUtils{
	private Context context;
	private WheelVerticalView size,num;
	private String[] mSizeData= { "S", "M",  "L", "XL" };
	private String[] mNumData;
	
	/**
	 * 
	 * @param context
	 * @param size 尺寸
	 * @param num 股数
	 */
	public ZnkViewUtils(Context context,
			WheelVerticalView size,WheelVerticalView num) {
		super();
		this.context = context;
		this.size = size;
		this.num = num;
		// Labels are stored one slot below their value: i runs 1..9 into index i-1, so index 0
		// holds "1" and index 8 holds "9".
		mNumData=new String[9];
		for (int i = 1; i < 10; i++) {
			mNumData[i-1]=i+"";
		}
		// Must run after mNumData is filled, because the count adapter keeps this array and reads
		// its length and entries.
		initDate();
	}
	
	/**
	 * The cast only holds because initDate gives both wheels an ArrayAdapter.
	 */
	public String getSize() {
		return ((ArrayAdapter)size.getViewAdapter()).getItemText(size.getCurrentItem()).toString();
	}
	
	/**
	 * Same cast as getSize; returns a label such as "3", not a number.
	 */
	public String getNum() {
		return ((ArrayAdapter)num.getViewAdapter()).getItemText(num.getCurrentItem()).toString();
	}
	
	private void initDate() {
		size.setViewAdapter(new ArrayAdapter(context, mSizeData));
		size.setCurrentItem(0);
		num.setViewAdapter(new ArrayAdapter(context, mNumData));
		num.setCurrentItem(0);
	}

	/**
	 * 滚轮文字适配器
	 */
	public class ArrayAdapter extends AbstractWheelTextAdapter {
		// 滚轮条目数据源
		private String[] data;

		/**
		 * Each row is inflated from dialog_filter_item, and its text goes into the
		 * filter_item_text view.
		 */
		public ArrayAdapter(Context context, String[] data) {
			super(context, R.layout.dialog_filter_item, 0);
			setItemTextResource(R.id.filter_item_text);
			this.data = data;
		}

		@Override
		public int getItemsCount() {
			return data.length;
		}

		@Override
		public CharSequence getItemText(int index) {
			return this.data[index];
		}
	}
	
	
}
