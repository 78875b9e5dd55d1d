/*
 * Container that first shows an AlertFragment and can swap it for an AlertWhtHetFragment and back
 * again. A static instance, set in onCreate and cleared in onDestroy, lets AlertFragment reach
 * this host. goToAlertWhtHetFragment hides the alert page, shows the result page and sets
 * shouldBack. back() removes the result page, shows the alert page again and clears the flag.
 * initView must run before either method, since both use the child manager it stores.
 */
package com.cy.mmzl.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cy.mmzl.R;
import com.fz.base.BaseFragment;

public class AlertHomeFragment extends BaseFragment {
	private FragmentManager mManager;
	private AlertFragment mAlertFragment;
	private AlertWhtHetFragment mAlertWhtHetFragment;
	public static AlertHomeFragment instance;
	private boolean shouldBack = false;
	
	String fromTag = AlertFragment.class.getSimpleName();
	String toTag = AlertWhtHetFragment.class.getSimpleName();

	@Override
	protected View inflaterView(LayoutInflater arg0, ViewGroup arg1,
			Bundle arg2) {
		return arg0.inflate(R.layout.fragment_container, null);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		mManager = this.getChildFragmentManager();
		initFragment();
	}
	
	private void initFragment(){
		FragmentTransaction transaction = mManager.beginTransaction();
		
		if (mAlertFragment == null) {
			mAlertFragment = new AlertFragment();
		}
		transaction.add(R.id.container, mAlertFragment, fromTag);
		transaction.show(mAlertFragment);
		transaction.commit();
	}
	
	public void goToAlertWhtHetFragment(){
		FragmentTransaction transaction = mManager.beginTransaction();
		
		if(mAlertWhtHetFragment == null){
			mAlertWhtHetFragment = new AlertWhtHetFragment();
		}
		
		// This check lets repeated calls reuse the same page without adding it twice.
		if(!mAlertWhtHetFragment.isAdded()){
			transaction.add(R.id.container, mAlertWhtHetFragment, toTag);
		}
		
		transaction.hide(mAlertFragment).show(mAlertWhtHetFragment);
		// commitAllowingStateLoss lets the swap go through even after state has been saved, though
		// the change may then be lost on restore.
		transaction.commitAllowingStateLoss();
		shouldBack = true;
	}
	
	
	public boolean shouldBack(){
		return shouldBack;
	}
	
	public void back(){
		FragmentTransaction transaction = mManager.beginTransaction();
		
		// back() expects goToAlertWhtHetFragment to have run first. Nulling the field afterwards
		// makes the next visit create a fresh page.
		transaction.remove(mAlertWhtHetFragment);
		transaction.show(mAlertFragment);
		transaction.commitAllowingStateLoss();
		shouldBack = false;
		mAlertWhtHetFragment = null;
	}
	
}
