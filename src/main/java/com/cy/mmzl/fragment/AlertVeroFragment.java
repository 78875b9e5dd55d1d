/*
 * Lists the current baby's vaccines from the server and refreshes the list on pull or on an
 * error-view tap. Each row shows the vaccination date, or a prompt to set one when no date exists.
 * It also shows whether a reminder is set. Tapping a row opens the vaccine detail with the vaccine
 * and baby ids. A static instance is kept only between onCreate and onDestroy, so refreshItem can
 * push a changed vaccine into the live list.
 */
package com.cy.mmzl.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.activities.VeroDetailActivity;
import com.cy.mmzl.bean.Vaccine;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.view.EmptyView;
import com.fz.adapter.BaseAdapterHelper;
import com.fz.adapter.QuickAdapter;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.base.BaseFragment;
import com.fz.pulltorefresh.library.PullToRefreshBase;
import com.fz.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class AlertVeroFragment extends BaseFragment {
	@ViewInject(id = R.id.listview)
	private PullToRefreshListView mDisplay;
	@ViewInject(id = R.id.emptyview)
	private EmptyView mEmptyView;

	private QuickAdapter<Vaccine> mAdapter;
	private MotherHttpReq mReq;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this fragment exists.
	 */
	public static AlertVeroFragment instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance=null;
	}

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		return inflater.inflate(R.layout.view_listview_refresh, null);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mReq = new MotherHttpReq();
		mAdapter = new QuickAdapter<Vaccine>(getActivity(), R.layout.item_test) {
			@Override
			protected void convert(BaseAdapterHelper helper, Vaccine item) {
				helper.setText(R.id.test_title, item.getVaccine_name());
				helper.setText(R.id.test_age, item.getVaccine_age());
				helper.setText(R.id.test_date, item.getCheck_date());
				TextView tips=helper.getView(R.id.test_tips);
				View ll=helper.getView(R.id.test_ll);
				// With no check date, the date row is hidden and the tip asks for a vaccination
				// date for that age.
				if(TextUtils.isEmpty(item.getCheck_date())){
					ll.setVisibility(View.GONE);
					tips.setVisibility(View.VISIBLE);
					tips.setText(item.getVaccine_age()+"，请设置具体的接种日期");
				}else{
					ll.setVisibility(View.VISIBLE);
					tips.setVisibility(View.GONE);
				}
				CheckBox chk=helper.getView(R.id.test_check);
				// Only isremind "1" counts as reminded; any other value shows the unchecked state.
				if(item.getIsremind().equals("1")){
					chk.setChecked(true);
					chk.setText("已提醒");
				}else{
					chk.setChecked(false);
					chk.setText("未提醒");
				}
			}
		};
		mDisplay.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mDisplay.setAdapter(mAdapter);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						VeroDetailActivity.class);
				intent.putExtra(
						"vaccine_id",
						mAdapter.getItem(position - 1).getVaccine_id());
				intent.putExtra("babyid", MyApplication.getInstance()
						.getCurrentBabyID());
				startActivity(intent);
			}
		});
		mDisplay.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		JSONParams params = new JSONParams(true);
		params.put("babyid", MyApplication.getInstance().getCurrentBabyID());
		mReq.post("http://api.host.example/v1/getbabyvaccines", params, new MotherCallBack<Vaccine>(getActivity(),true) {
			@Override
			public void onSuccess(FzHttpResponse<Vaccine> response) {
				super.onSuccess(response);
				// Flag "0" replaces the whole list. Any other flag shows the empty view in mode 1.
				// A failed request shows mode 2, and tapping it repeats this request.
				if (response.getFlag().equals("0")) {
					List<Vaccine> data = response.getDatalist();
					mAdapter.replaceAll(data);
					mEmptyView.setVisibility(View.GONE);
				} else {
					mEmptyView.setMode(1);
				}
				mDisplay.onRefreshComplete();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mEmptyView.setMode(2);
				mEmptyView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						initData();
					}
				});
				mDisplay.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Passes a changed vaccine to the adapter's update so the shown row can change without a new
	 * request.
	 */
	public void refreshItem(Vaccine item){
		mAdapter.update(item);
	}
}
