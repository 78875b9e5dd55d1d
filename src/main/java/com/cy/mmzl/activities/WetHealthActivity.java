/*
 * Shows a baby's name, age and photo beside two linked wheels. One wheel lists age rows and the
 * other lists height or weight reference values. Each change reported by the age wheel moves the
 * reference wheel to the same index and updates the highlighted row in both adapters. initData
 * posts the current baby id and, on reply, picks the boy or girl table for the active tab, while
 * switchTab rebuilds that table when the tab changes. Both write otherData and mAdapter1, so
 * whichever runs last decides the table shown.
 */
package com.cy.mmzl.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.bean.Baby;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.AgeUtils;
import com.cy.mmzl.utils.Config;
import com.cy.mmzl.utils.ImageUtils;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.baseview.FzTabWidget;
import com.fz.baseview.wheelview.AbstractWheel;
import com.fz.baseview.wheelview.OnWheelChangedListener;
import com.fz.baseview.wheelview.WheelVerticalView;
import com.fz.baseview.wheelview.adapter.AbstractWheelTextAdapter;

public class WetHealthActivity extends MotherActivity {
	@ViewInject(id = R.id.title)
	private TextView mTitle;
	@ViewInject(id = R.id.height_babyname)
	private TextView mBabyName;
	@ViewInject(id = R.id.height_babyage)
	private TextView mBabyAge;
	@ViewInject(id = R.id.height_header)
	private ImageView mHeader;
	@ViewInject(id = R.id.widget)
	private FzTabWidget mTabs;
	@ViewInject(id = R.id.height_state)
	private TextView mState;
	/**
	 * Labels for the age wheel; a row index here is also the row index into whichever reference
	 * array is shown.
	 */
	private String[] age;	
	/**
	 * Adapter of the age wheel; its highlight index starts at 0 and is moved by the change
	 * listener.
	 */
	private ArrayAdapter mAdapter;
	/**
	 * Adapter of the reference wheel, rebuilt for each new table by the baby reply and by
	 * switchTab.
	 */
	private ArrayAdapter  mAdapter1;
	@ViewInject(id = R.id.height_age)
	private WheelVerticalView ageWheel;
	@ViewInject(id = R.id.height_standard)
	private WheelVerticalView standardWheel;
	private String[] otherData;
	/**
	 * Set only by a reply with flag "0"; data2View and the sex checks read it.
	 */
	private Baby mCurrentBaby;
	private MotherHttpReq mReq;
	/**
	 * -1 until a tab is picked. The reply treats every value but 1 as the height tab, and
	 * switchTab compares against it to skip repeats.
	 */
	private int currentTab =-1;
	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wethealth);
		// Created here because initData posts through it.
		mReq = new MotherHttpReq();
	}
	@Override
	protected void initView() {
		super.initView();
		mTitle.setText(getTitle());
		age = getResources().getStringArray(R.array.age);
		mAdapter = new ArrayAdapter(this, age);
		ageWheel.setViewAdapter(mAdapter);
		// 标准值滚轮只跟随年龄滚轮，不响应触摸
		standardWheel.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		standardWheel.setAllItemsVisible(true);
	}
	@Override
	protected void initEvent() {
		super.initEvent();
		mTabs.setTabSelectionListener(new FzTabWidget.OnTabSelectionChanged() {
			public void onTabSelectionChanged(int tabIndex, boolean clicked) {
				// switchTab returns early for the tab already shown, so reselecting keeps the
				// wheel as it is.
				switchTab(tabIndex);
			}
		});
		ageWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// The reference wheel takes the same index, e.g. age row 14 shows reference row
				// 14.
				standardWheel.setCurrentItem(newValue);	
				// Rows are coloured only in getItem, so after the highlight index moves, the
				// wheel's item layout is invalidated so that rows are rebuilt with the new
				// colours.
				mAdapter.setCurrentItem(ageWheel.getCurrentItem());
                ageWheel.invalidateItemsLayout(true);
                // mAdapter1 stays null until the baby request succeeds or a tab is picked, so
                // scrolling before then updates only the age wheel.
                if(mAdapter1!=null){
                	mAdapter1.setCurrentItem(standardWheel.getCurrentItem());
                    standardWheel.invalidateItemsLayout(true);	
                }			                
			}});
	}
	@Override
	protected void initData() {
		super.initData();
		JSONParams params = new JSONParams(true);
		params.put("babyid", MyApplication.getInstance().getCurrentBabyID());
		mReq.post(Config.GETBABY, params, new MotherCallBack<Baby>(this, true) {
			@Override
			public void onSuccess(FzHttpResponse<Baby> response) {
				// Only flag "0" loads the baby. Any other flag falls back to the boy table. The
				// weight tab, when picked before this reply, keeps weight tables.
				if(response.getFlag().equals("0")){
					mCurrentBaby = response.getData();
					// Only an exact "男" picks the boy tables; any other sex string goes to the
					// girl tables.
					if(mCurrentBaby.getSex().equals("男")){
						otherData = getResources().getStringArray(currentTab==1 ? R.array.weight_boy : R.array.height_boy);	
					}else{
						otherData = getResources().getStringArray(currentTab==1 ? R.array.weight_girl : R.array.height_girl);	
					}
				}else{
					otherData = getResources().getStringArray(currentTab==1 ? R.array.weight_boy : R.array.height_boy);
				}
				mAdapter1 = new ArrayAdapter(WetHealthActivity.this, otherData);
				standardWheel.setViewAdapter(mAdapter1);
				// Runs after the reference adapter is attached, so syncing standardWheel below has
				// data to index; only a returned baby has data to show.
				if(mCurrentBaby!=null)
				data2View( );
				super.onSuccess(response);
			}
		});
	}
	private void data2View( ){
		mBabyName.setText(mCurrentBaby.getName());
		mBabyAge.setText(AgeUtils.getAge(mCurrentBaby.getBirthday()));
		int month = AgeUtils.getMonth(mCurrentBaby.getBirthday());
		// Months map to age rows. Up to 12, each month has its own row (7 months → row 7). After
		// that, each row covers three months, e.g. 20 → 12 + 8/3 = 14 and 81 → 12 + 69/3 = 35. Any
		// older age stays on row 35, the last row this mapping reaches.
		try {
			if(month<=12){
				ageWheel.setCurrentItem(month);//滚动到指定位置
			}else if(month<=81){//12个月以后每3个月一项
				ageWheel.setCurrentItem(12 + (month-12)/3);//滚动到指定位置				
			}else{
				ageWheel.setCurrentItem(35);//滚动到指定位置
			}
			standardWheel.setCurrentItem(ageWheel.getCurrentItem());
		} catch (Exception e) {
		}
		ImageUtils.loadCicleImage(mHeader, mCurrentBaby.getPhoto_url());
	}
	/**
	 * Without a loaded mCurrentBaby the boy tables show, as in initData. Tab 0 shows height, tab 1
	 * shows weight, and any other index changes nothing.
	 */
	private void switchTab(int id) {	
		// Reselecting the shown tab returns here, leaving adapter and position untouched.
		if(currentTab==id) return;
		// Stored before the table is built, so a later baby reply picks the same kind of table.
		currentTab = id;
		switch (id) {
		case 0:
			mState.setText("身高（cm）");
			if(mCurrentBaby==null || mCurrentBaby.getSex().equals("男")){
				otherData = getResources().getStringArray(R.array.height_boy);	
			}else{
				otherData = getResources().getStringArray(R.array.height_girl);	
			}
			// New adapter for the chosen table. Its highlight and the wheel position both come
			// from the age wheel, so the selected reference row stays aligned.
			mAdapter1 = new ArrayAdapter(this, otherData);
			standardWheel.setViewAdapter(mAdapter1);
			mAdapter1.setCurrentItem(ageWheel.getCurrentItem());
			standardWheel.setCurrentItem(ageWheel.getCurrentItem());
			break;
		case 1:
			mState.setText("体重（kg）");
			if(mCurrentBaby==null || mCurrentBaby.getSex().equals("男")){
				otherData = getResources().getStringArray(R.array.weight_boy);	
			}else{
				otherData = getResources().getStringArray(R.array.weight_girl);	
			}
			mAdapter1 = new ArrayAdapter(this, otherData);
			standardWheel.setViewAdapter(mAdapter1);
			mAdapter1.setCurrentItem(ageWheel.getCurrentItem());
			standardWheel.setCurrentItem(ageWheel.getCurrentItem());
			break;
		default:
			break;
		}
	}
	/**
	 * Wheel adapter that shows each string of data in a dialog_filter_item row, white for the row
	 * at currentItem and grey_normal for the rest. The highlight is kept apart from the wheel's
	 * own position, so callers must set it and invalidate the wheel to see the change.
	 */
	private class ArrayAdapter extends AbstractWheelTextAdapter {
		private int currentItem = 0;
		private int currentValue = 0;
		/**
		 * Row texts; getItemsCount and getItem both index it, so it must be set before the wheel
		 * draws.
		 */
		private String[] data;
		protected ArrayAdapter(Context context) {
			super(context, R.layout.dialog_filter_item, 0);
			setItemTextResource(R.id.filter_item_text);
		}
		protected ArrayAdapter(Context context, String[] data) {
			super(context, R.layout.dialog_filter_item, 0);
			this.data = data;
			setItemTextResource(R.id.filter_item_text);
		}
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The base class supplies a new or recycled row view. Text and colour are then set on
			// every call, so recycled rows drop stale colours.
			View view = super.getItem(index, cachedView, parent);
			TextView filter = (TextView) view.findViewById(R.id.filter_item_text);
			filter.setText(data[index]);
			if (currentItem == index) {
				filter.setTextColor(Color.WHITE);
			} else {
				filter.setTextColor(getResources().getColor(R.color.grey_normal));
			}
			return view;
		}
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
		}
		@Override
		public int getItemsCount() {
			return data.length;
		}
		@Override
		protected CharSequence getItemText(int index) {
			return data[index];
		}
		public int getCurrentItem() {
			return currentItem;
		}
		public void setCurrentItem(int currentItem) {
			this.currentItem = currentItem;
		}
	}
}
