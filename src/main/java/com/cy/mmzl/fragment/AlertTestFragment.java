/*
 * Shows the current baby's health-check reminders in a pull-to-refresh list. initView builds the
 * adapter, the list and the request object. initEvent sends item taps to a detail screen and pulls
 * to a reload. initData posts the baby id and replaces the whole list on success, so it needs the
 * mReq that initView creates. A static instance, set in onCreate and cleared in onDestroy, lets
 * other classes update one row through refreshItem. The empty view stays hidden until a request
 * fails or returns a non-zero flag.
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
import com.cy.mmzl.activities.TestDetailActivity;
import com.cy.mmzl.bean.Check;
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

public class AlertTestFragment extends BaseFragment {
	@ViewInject(id = R.id.listview)
	private PullToRefreshListView mDisplay;

	@ViewInject(id = R.id.emptyview)
	private EmptyView mEmptyView;

	private QuickAdapter<Check> mAdapter;
	private MotherHttpReq mReq;
	
	public static AlertTestFragment instance;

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
	protected View inflaterView(LayoutInflater arg0, ViewGroup arg1,
			Bundle arg2) {
		return arg0.inflate(R.layout.view_listview_refresh, null);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);

		mReq = new MotherHttpReq();

		mAdapter = new QuickAdapter<Check>(getActivity(),
				R.layout.item_test) {

			@Override
			protected void convert(BaseAdapterHelper helper, Check item) {
				helper.setText(R.id.test_title, item.getCheck_name());
				helper.setText(R.id.test_age, item.getCheck_age());
				helper.setText(R.id.test_date, item.getCheck_date());
				TextView tips = helper.getView(R.id.test_tips);
				View ll = helper.getView(R.id.test_ll);
				// A check with no date hides the date row and shows a prompt built from its age
				// text instead.
				if(TextUtils.isEmpty(item.getCheck_date())){
					ll.setVisibility(View.GONE);;
					tips.setVisibility(View.VISIBLE);
					tips.setText(item.getCheck_age()+"，请设置具体的体检日期");
				} else {
					ll.setVisibility(View.VISIBLE);
					tips.setVisibility(View.GONE);
				}
				CheckBox chk = helper.getView(R.id.test_check);
				// Only isremind "1" counts as reminded; any other value shows the box unchecked.
				if(item.getIsremind().equals("1")){
					chk.setChecked(true);
					chk.setText("已提醒");
				} else {
					chk.setChecked(false);
					chk.setText("未提醒");
				}
			}
		};

		// Pulling works only from the top and triggers a full reload, not paging.
		mDisplay.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mDisplay.setAdapter(mAdapter);

		mEmptyView.setVisibility(View.GONE);
	}

	@Override
	protected void initEvent() {
		super.initEvent();

		mDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						TestDetailActivity.class);
				intent.putExtra("babyid", MyApplication.getInstance()
						.getCurrentBabyID());
				// position minus 1 because the pull-to-refresh list puts a header row at position
				// 0. For example, tapping the first check gives position 1 and adapter item 0.
				intent.putExtra("check_id", mAdapter.getItem(position - 1)
						.getCheck_id());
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
		JSONParams p = new JSONParams(true);
		p.put("babyid", MyApplication.getInstance().getCurrentBabyID());

		mReq.post("http://api.example/v1/getbabyhealthcheck", p,
				new MotherCallBack<Check>(getActivity(), true) {
					@Override
					public void onSuccess(FzHttpResponse<Check> response) {
						super.onSuccess(response);

						// Flag "0" means success, and the list is replaced wholesale rather than
						// merged. Any other flag sets the empty view to mode 1 and leaves the old
						// rows in place.
						if (response.getFlag().equals("0")) {
							List<Check> data = response.getDatalist();
							mAdapter.replaceAll(data);
							mEmptyView.setVisibility(View.GONE);
						} else {
							mEmptyView.setMode(1);
						}
						// Both outcomes end the refresh so the pull header does not keep spinning.
						mDisplay.onRefreshComplete();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A failure sets mode 2, and tapping the empty view then repeats the same
						// request.
						mEmptyView.setMode(2);
						mEmptyView.setOnClickListener(new View.OnClickListener() {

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
	 * Hands an edited check to the adapter's update. Call it only after initView has created
	 * mAdapter.
	 */
	public void refreshItem(Check item){
		mAdapter.update(item);
	}
}
