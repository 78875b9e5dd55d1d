/*
 * Shows the user's saved articles grouped by date in a pull-to-refresh list, where each date row
 * holds its own non-scrolling list of articles. initData posts the current session and puts the
 * returned date groups into the outer adapter. initEvent builds a two-level adapter whose article
 * rows either open the article in WebViewActivity or ask the server to delete it. A successful
 * delete reloads the whole list through initData instead of removing the row locally. Load
 * failures are shown through the EmptyView, which becomes tap-to-retry after a network failure.
 */
package com.cy.mmzl.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.bean.Collection;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.view.EmptyView;
import com.cy.mmzl.view.NoScrollListView;
import com.fz.adapter.BaseAdapterHelper;
import com.fz.adapter.QuickAdapter;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.listener.SimpleListViewCallBack;
import com.fz.pulltorefresh.library.PullToRefreshListView;
import com.fz.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class CollectionActivity extends MotherActivity {

	@ViewInject(id = R.id.title)
	private TextView mTitle;

	/**
	 * Outer adapter with one row per Collection (one date group); only the success branch of
	 * initData fills it.
	 */
	private QuickAdapter<Collection> mAdapter;

	@ViewInject(id = R.id.listview)
	private PullToRefreshListView mDisplay;
	@ViewInject(id = R.id.emptyview)
	private EmptyView mEmptyView;

	/**
	 * Created in fzOnCreate and shared by both the list load and the delete request.
	 */
	private MotherHttpReq mReq;
	private SimpleListViewCallBack<Collection> callback;

	@Override
	protected void fzOnCreate(Bundle arg0) {
		setContentView(R.layout.activity_refresh_list);
		mReq = new MotherHttpReq();
		// The header text comes from the activity's own title, not from an intent extra.
		mTitle.setText(getTitle());
	}

	@Override
	protected void initEvent() {
		super.initEvent();

		// Each outer row builds a fresh inner adapter every time it is converted, so a recycled
		// row view never keeps a previous date's articles.
		mAdapter = new QuickAdapter<Collection>(this, R.layout.item_collection) {
			@Override
			protected void convert(final BaseAdapterHelper helper, final Collection collection) {

				helper.setText(R.id.collection_time, collection.getDate());

				NoScrollListView listView = helper.getView(R.id.listview_help);

				QuickAdapter<Collection.article> articleAdapter = new QuickAdapter<Collection.article>(CollectionActivity.this, R.layout.item_collection_help) {

					@Override
					protected void convert(BaseAdapterHelper articleHelper, final Collection.article article) {

						articleHelper.setText(R.id.collection_title, article.getTitle());
						articleHelper.setOnClickListener(R.id.delete_title, new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// The enclosing group's date is sent along with the article's
								// title and url; the listener captures both the article and its
								// parent collection.
								deleteContent(article.getTitle(), article.getUrl(), collection.getDate());

							}
						});
						articleHelper.setOnClickListener(R.id.collection_title, new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								openDetail(article.getUrl(), article.getTitle());

							}
						});
					}
				};
				listView.setAdapter(articleAdapter);

				ArrayList<Collection.article> detail = collection.getArticle();
				articleAdapter.replaceAll(detail);
			}
		};
		mDisplay.setAdapter(mAdapter);
	}

	/**
	 * 删除搜藏内容
	 */
	private void deleteContent(String title, String url, String date) {
		// The delete request carries the session plus the title, url and date of the clicked
		// article.
		JSONParams params = new JSONParams();
		params.put("session", MyApplication.getInstance().getCurrentSession());
		params.put("title", title);
		params.put("url", url);
		params.put("date", date);

		mReq.post("http://api.example/mmzl/v1/deleteonecollection", params, new MotherCallBack<String>(this, true) {

			@Override
			public void onSuccess(FzHttpResponse<String> response) {
				super.onSuccess(response);
				try {
					JSONObject object = new JSONObject(response.getResponseString());
					// Flag "0" means success and triggers a full reload; any other flag shows the
					// server's msg only when it is non-empty.
					if (object.getString("flag").equals("0")) {
						// 更新页面
						initData();
					} else {
						String msg = object.getString("msg");
						if (!TextUtils.isEmpty(msg)) {
							ToastUtils.showLongToast(msg);
						}
					}
				} catch (Exception e) {
					// Unparseable JSON, or a missing flag or msg key, ends up here and is only
					// logged, so the user sees no message.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

		});
	}

	/**
	 * 打开详情
	 */
	private void openDetail(String url, String title) {
		// The url and title are passed through unchanged, together with a fixed type extra that
		// WebViewActivity reads.
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("type", 4);
		intent.putExtra("title", title);
		startActivity(intent, false);
	}

	@Override
	protected void initData() {
		super.initData();

		JSONParams params = new JSONParams();
		// Only the session is sent, so the returned groups are whatever the server holds for that
		// session.
		params.put("session", MyApplication.getInstance().getCurrentSession());

		mReq.post("http://api.example/mmzl/v1/getcollectionlist", params, new MotherCallBack<Collection>(this, true) {

			@Override
			public void onSuccess(FzHttpResponse<Collection> response) {
				super.onSuccess(response);
				// On flag "0" the outer adapter's rows are replaced wholesale and the empty view
				// is hidden if it was showing; any other flag switches the empty view to mode 1.
				if (response.getFlag().equals("0")) {
					mAdapter.replaceAll(response.getDatalist());
					if (mEmptyView.getVisibility() == View.VISIBLE) {
						mEmptyView.setVisibility(View.GONE);
					}
				} else {
					mEmptyView.setMode(1);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Mode 2 plus a click listener turns the empty view into a retry button that
				// reruns initData; the listener is set again on every failure.
				mEmptyView.setMode(2);
				mEmptyView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						initData();
					}
				});
			}
		});
	}

}
