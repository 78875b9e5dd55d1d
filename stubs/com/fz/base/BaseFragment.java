// Stands in for the maker's base fragment (com.fz library).
package com.fz.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** onCreateView: inflaterView, @ViewInject injection from its root, initView, initEvent, initData. */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflaterView(inflater, container, savedInstanceState);
		if (v != null) {
			BaseActivity.inject(this, v, BaseFragment.class);
		}
		initView(v);
		initEvent();
		initData();
		return v;
	}

	protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected void initView(View view) {
	}

	protected void initEvent() {
	}

	protected void initData() {
	}

	@Override
	public void onClick(View v) {
	}

	public void startActivity(Class<?> cls, boolean finishActivity) {
		startActivity(new Intent(getActivity(), cls), finishActivity);
	}

	public void startActivity(Intent intent, boolean finishActivity) {
		startActivity(intent);
		if (finishActivity) {
			getActivity().finish();
		}
	}
}
