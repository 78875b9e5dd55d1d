/*
 * Lets the user tick family members of the current baby by relation, pre-ticking those named in
 * the "data" extra, and returns the ticked relations as a bracketed, quoted, comma-joined string.
 * fzOnCreate parses the incoming string into the relation list. initData loads the family list and
 * records matching positions in spare. The adapter reads spare when it draws a row and writes it
 * when a checkbox is clicked. Tapping the title-bar image runs returnResult, which serialises
 * spare into the RESULT extra and finishes with RESULT_OK.
 */
package com.cy.mmzl.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.bean.Family;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.fz.adapter.BaseAdapterHelper;
import com.fz.adapter.QuickAdapter;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectActivity extends MotherActivity {

	@ViewInject(id = R.id.listview_home)
	private ListView mDisplay;
	@ViewInject(id = R.id.title)
	private TextView mTitle;
	@ViewInject(id = R.id.title_back)
	private TextView mTitleBack;
	@ViewInject(id = R.id.title_right_img, click = "onClick")
	private ImageView mTitleRgt;

	private QuickAdapter<Family> mAdapter;

	private SparseArray<String> spare;// 按列表位置存放选中项的关系
	/**
	 * Relations parsed from the incoming extra; they are used only when the family list arrives,
	 * to seed spare.
	 */
	private List<String> relation;
	/**
	 * Holds the raw "data" extra first, then the same text with brackets and quotes stripped.
	 */
	private String mString;

	private MotherHttpReq mReq;

	public ContactSelectActivity() {
		// Created in the constructor so the list exists before initRelation appends to it from
		// fzOnCreate.
		relation = new ArrayList<String>();
	}

	@Override
	protected void fzOnCreate(Bundle arg0) {
		setContentView(R.layout.activity_withrefresh);
		spare = new SparseArray<String>();
		mReq = new MotherHttpReq();

		mString = getIntent().getStringExtra("data");
		initRelation();
	}

	/**
	 * 初始化relation数组
	 */
	private void initRelation() {
		// Example: the extra ["a","b"] is stripped to a,b and split into the relations a and b. An
		// input of exactly "[]" becomes a fixed placeholder word, which yields one relation entry.
		if (!TextUtils.isEmpty(mString)) {
			mString = getRemindTo(mString);
			if (!TextUtils.isEmpty(mString)) {
				String[] temp = mString.split(",");
				for (int i = 0; i < temp.length; i++) {
					relation.add(temp[i]);
				}
			}
		}
	}

	/**
	 * 将“[”、“]”、“"”两引号 从字符串去除
	 * 
	 * @param remind
	 */
	private String getRemindTo(String remind) {
		if (TextUtils.isEmpty(remind))
			return "";

		// Only the bracket and quote characters are removed, and spaces are kept, so ["a", "b"]
		// gives the entries a and " b", and " b" will not equal the relation b.
		return remind.equals("[]") ? "无" : remind.replace("[", "").replace("]", "").replace("\"", "");
	}

	@Override
	protected void initView() {
		super.initView();
		mTitle.setText(getTitle());
		mTitleBack.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cancle, 0, 0, 0);
		mTitleRgt.setImageResource(R.drawable.ic_commit);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mAdapter = new QuickAdapter<Family>(this, R.layout.item_family) {

			@Override
			protected void convert(final BaseAdapterHelper helper, final Family item) {

				helper.setText(R.id.relation, item.getRelation());
				final CheckBox chk = helper.getView(R.id.relation_chk);

				// A row is ticked only when spare holds an entry at this list position and that
				// entry equals the row's relation, so a recycled CheckBox never keeps another
				// row's tick.
				if (!TextUtils.isEmpty(spare.get(helper.getPosition())) && spare.get(helper.getPosition()).equals(item.getRelation())) {
					chk.setChecked(true);
				} else {
					chk.setChecked(false);
				}

				TextView account = helper.getView(R.id.relation_account);
				account.setVisibility(View.VISIBLE);
				account.setText(item.getAccount());

				// The position is read again at click time, so the tick is stored under the row's
				// current position.
				chk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (chk.isChecked()) {
							spare.put(helper.getPosition(), item.getRelation());
						} else {
							spare.remove(helper.getPosition());
						}
					}
				});

			}

		};
		mDisplay.setAdapter(mAdapter);
	}

	@Override
	protected void initData() {
		super.initData();

		JSONParams params = new JSONParams(true);
		params.put("babyid", MyApplication.getInstance().getCurrentBabyID());
		mReq.post(Config.GETFAMILY, params, new MotherCallBack<Family>(this, true) {

			@Override
			public void onSuccess(FzHttpResponse<Family> response) {
				super.onSuccess(response);
				if (response.getFlag().equals("0")) {
					// For each returned member, the first input relation that matches is stored at
					// that member's index, and members with no match stay unticked. spare is
					// filled before replaceAll so the first drawing pass already shows the ticks.
					for (int i = 0; i < response.getDatalist().size(); i++) {
						for (int j = 0; j < relation.size(); j++) {
							if (response.getDatalist().get(i).getRelation().equals(relation.get(j))) {
								spare.put(i, relation.get(j));
								break;
							}
						}
					}
					mAdapter.replaceAll(response.getDatalist());
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_right_img:
			// 返回结果至主页面
			returnResult();
			break;

		default:
			break;
		}
	}

	/**
	 * 返回结果至主页面
	 */
	private void returnResult() {
		Intent intent = new Intent();
		StringBuffer resultString = new StringBuffer();
		// SparseArray walks its keys in ascending order, so relations come out in list order.
		// Example: spare {0:a, 2:c} gives ["a","c"] once the trailing comma is deleted; an empty
		// spare gives [].
		if (spare.size() > 0) {
			resultString.append("[");
			for (int i = 0; i < spare.size(); i++) {
				resultString.append("\"" + spare.get(spare.keyAt(i)) + "\",");
			}
			int index = resultString.lastIndexOf(",");
			if (index != 0)
				resultString.deleteCharAt(index);
			resultString.append("]");
		} else {
			resultString.append("[");
			resultString.append("]");
		}

		intent.putExtra("RESULT", resultString.toString());
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
