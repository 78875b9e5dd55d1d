/*
 * Hosts four tab pages in one child container and swaps them when a tab is selected. initView sets
 * up the title bar, stores the child fragment manager, shows tab 0 and then listens to the tab
 * widget. Each switch hides every page already created, then adds the chosen page if needed and
 * shows it, all in one transaction. Tab 3 is not shown here: it is handed to AlertHomeFragment's
 * static instance, and the tab widget is set back to the previous tab. The title add button is
 * visible only on tab 0.
 */
package com.cy.mmzl.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.activities.AddAlarmActivity;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.activities.SetAlarmActivity;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.base.BaseFragment;
import com.fz.baseview.FzTabWidget;

public class AlertFragment extends BaseFragment {
	@ViewInject(id = R.id.title)
	private TextView mTitle;

	@ViewInject(id = R.id.title_right_img, click = "onClick")
	private ImageView mTitleRgt;

	@ViewInject(id = R.id.title_back)
	private TextView mTitleBack;

	@ViewInject(id = R.id.widget)
	private FzTabWidget mTabs;

	private FragmentManager mManager;

	private AlertTodayFragment mTodayFragment;
	private AlertVeroFragment mVeroFragment;
	private AlertTestFragment mTestFragment;
	private AlertWhtHetFragment mWhtHetFragment;
	/**
	 * Index of the page now shown. It starts at -1 so the first switchFragment(0) is not taken as
	 * a repeat.
	 */
	private int currentTab = -1;

	@Override
	protected View inflaterView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
		return arg0.inflate(R.layout.fragment_alarm, null);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		
		mTitleBack.setVisibility(View.GONE);
		
		mTitle.setText("智能提醒");

		mTitleRgt.setImageResource(R.drawable.ic_add);

		// The manager must be stored before switchFragment runs, because switchFragment begins its
		// transaction on it.
		mManager = this.getChildFragmentManager();
		switchFragment(0);

		mTabs.setTabSelectionListener(new FzTabWidget.OnTabSelectionChanged() {

			@Override
			public void onTabSelectionChanged(int tabIndex, boolean clicked) {
				switchFragment(tabIndex);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_right_img:
			// The add screen depends on whether the current baby's contact string ends in "1".
			// Otherwise SetAlarmActivity opens with TYPE 40 and an empty TITLE, and a result is
			// expected under request code 0.
			if (MyApplication.getInstance().getCurrentBabyContact()
					.endsWith("1")) {
				this.startActivity(AddAlarmActivity.class, false);
			} else {
				Intent intent = new Intent(getActivity(), SetAlarmActivity.class);
				intent.putExtra("TYPE", 40);
				intent.putExtra("TITLE", "");
				startActivityForResult(intent, 0);
			}
			 break;

		default:
			break;
		}
	}

	private void switchFragment(int idx) {
		FragmentTransaction transaction = mManager.beginTransaction();
		// Every created page is hidden before the index is checked. When idx equals currentTab,
		// the transaction is never committed, so reselecting the same tab changes nothing.
		hideFragments(transaction);
		if(currentTab != idx){
			// 检验切换结果页
			if(idx == 3){
				if(AlertHomeFragment.instance != null){
					AlertHomeFragment.instance.goToAlertWhtHetFragment();
					mTabs.setCurrentTab(currentTab);
				}
				return;
			}
			// The index is recorded before the page is shown, so a later call with the same index
			// is ignored.
			currentTab = idx;
			switch (idx) {
			case 0:// 今日
				// Each page is created and added under its tag once; later switches only hide and
				// show it.
				if (mTodayFragment == null) {
					mTodayFragment = new AlertTodayFragment();
					transaction.add(R.id.container, mTodayFragment, "TODAY");
				}
				transaction.show(mTodayFragment);
				transaction.commit();
				mTitleRgt.setVisibility(View.VISIBLE);
				break;
			case 1:// 疫苗
				if (mVeroFragment == null) {
					mVeroFragment = new AlertVeroFragment();
					transaction.add(R.id.container, mVeroFragment, "VERO");
				}
				transaction.show(mVeroFragment);
				transaction.commit();
				mTitleRgt.setVisibility(View.GONE);
				break;
			case 2:// 体检
				if (mTestFragment == null) {
					mTestFragment = new AlertTestFragment();
					transaction.add(R.id.container, mTestFragment, "TEST");
				}
				transaction.show(mTestFragment);
				transaction.commit();
				mTitleRgt.setVisibility(View.GONE);
				
				break;
			case 3:// 检验结果
					if (mWhtHetFragment == null) {
						mWhtHetFragment = new AlertWhtHetFragment();
						transaction.add(R.id.container, mWhtHetFragment,
								"WHTHET");
					}
					transaction.show(mWhtHetFragment);
					transaction.commit();
					mTitleRgt.setVisibility(View.GONE);
					break;
			default:
				break;
		}
		}
	}

	/**
	 * Only pages already created are hidden, because null pages were never added.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mTodayFragment != null) {
			transaction.hide(mTodayFragment);
		}
		if (mVeroFragment != null) {
			transaction.hide(mVeroFragment);
		}
		if (mTestFragment != null) {
			transaction.hide(mTestFragment);
		}
		if (mWhtHetFragment != null) {
			transaction.hide(mWhtHetFragment);
		}
	}
}
