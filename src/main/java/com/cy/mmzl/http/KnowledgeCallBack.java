package com.cy.mmzl.http;

import android.content.Context;
import android.widget.AbsListView;

import com.fz.adapter.QuickAdapter;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.pulltorefresh.library.PullToRefreshBase;
import com.fz.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a paged list into an adapter: page 1 on start and on pull to refresh, the next page when
 * the list is scrolled to its end. loadResult reports 1 (nothing to show), 2 (failed) or 3 (data).
 */
public class KnowledgeCallBack<T> extends MotherCallBack<T> {
	private final String url;
	private final QuickAdapter<T> adapter;
	private final PullToRefreshListView list;
	private final MotherHttpReq req = new MotherHttpReq();
	private JSONParams params = new JSONParams();
	private String pageParams = "page", pageSizeParams = "pagesize";
	private int pageSize = 10, page = 1;
	private boolean loading, more;

	public KnowledgeCallBack(Context context, String url, QuickAdapter<T> adapter, PullToRefreshListView list) {
		super(context);
		this.url = url;
		this.adapter = adapter;
		this.list = list;
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<android.widget.ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<android.widget.ListView> refreshView) {
				firstLoading();
			}
		});
		list.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (more && !loading && total > 0 && first + visible >= total) {
					load(page + 1);
				}
			}
		});
	}

	public void setParams(JSONParams params) {
		this.params = params;
	}

	public void setPageParams(String name) {
		pageParams = name;
	}

	public void setPageSizeParams(String name) {
		pageSizeParams = name;
	}

	public void setPageSize(int size) {
		pageSize = size;
	}

	public void startLoading() {
		firstLoading();
	}

	/** Loads page 1 again; its items replace the adapter's. */
	public void firstLoading() {
		load(1);
	}

	private void load(int p) {
		loading = true;
		page = p;
		params.put(pageParams, String.valueOf(p));
		params.put(pageSizeParams, String.valueOf(pageSize));
		req.post(url, params, this);
	}

	/** 1: no data, 2: loading failed, 3: data shown. */
	public void loadResult(int resultMode) {
	}

	@Override
	public void onSuccess(FzHttpResponse<T> response) {
		super.onSuccess(response);
		if (!"0".equals(response.getFlag())) {
			failed();
			return;
		}
		done();
		List<T> items = response.getDatalist() == null ? new ArrayList<T>() : response.getDatalist();
		if (page == 1) {
			adapter.replaceAll(items);
		} else {
			adapter.addAll(items);
		}
		more = items.size() >= pageSize;
		loadResult(adapter.getCount() == 0 ? 1 : 3);
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		failed();
	}

	/** A failed page is not counted, and no further page is asked for until the next refresh. */
	private void failed() {
		done();
		if (page > 1) {
			page--;
		}
		more = false;
		loadResult(adapter.getCount() == 0 ? 2 : 3);
	}

	private void done() {
		loading = false;
		list.onRefreshComplete();
	}
}
