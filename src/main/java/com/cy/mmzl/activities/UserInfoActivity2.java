/*
 * Shows the second profile layout and registers the activity as click listener for three injected
 * text views for binding accounts; onClick dispatches by view id.
 */
package com.cy.mmzl.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.base.BaseActivity;

/**
 * 个人信息页面
 */
public class UserInfoActivity2 extends BaseActivity {
	@ViewInject(id = R.id.bind_wx)
	private TextView mBindWx;
	@ViewInject(id = R.id.bind_wb)
	private TextView mBindWb;
	@ViewInject(id = R.id.bind_qq)
	private TextView mBindQq;

	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_info2);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initEvent() {
		// Each of these clicks reaches onClick below through the shared listener.
		mBindWx.setOnClickListener(this);
		mBindWb.setOnClickListener(this);
		mBindQq.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
}
