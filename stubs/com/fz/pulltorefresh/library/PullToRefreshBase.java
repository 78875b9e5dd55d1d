// Stands in for the maker's library com.fz.pulltorefresh (a list with a refresh header row).
package com.fz.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, MANUAL_REFRESH_ONLY
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The refresh row; subclasses place it at the top of their view. A tap on it refreshes. */
	protected final TextView header;
	private final T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(pad, pad, pad, pad);
		header.setTextColor(0xff888888);
		header.setOnClickListener(v -> {
			if (mode == Mode.PULL_FROM_START) setRefreshing();
		});
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		updateHeader();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		updateHeader();
	}

	public void setOnRefreshListener(OnRefreshListener<T> l) {
		listener = l;
	}

	/** Shows the refreshing row and calls the listener, as a completed pull does. */
	public void setRefreshing() {
		if (refreshing) return;
		refreshing = true;
		updateHeader();
		if (listener != null) listener.onRefresh(this);
	}

	public void onRefreshComplete() {
		refreshing = false;
		updateHeader();
	}

	private void updateHeader() {
		header.setText(refreshing ? "正在刷新..." : "下拉刷新");
		header.setVisibility(refreshing || mode == Mode.PULL_FROM_START ? VISIBLE : GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		boolean r = super.dispatchTouchEvent(e);
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = isReadyForPull() ? e.getY() : Float.MAX_VALUE;
		} else if (e.getActionMasked() == MotionEvent.ACTION_UP && mode == Mode.PULL_FROM_START
				&& e.getY() - downY > 60 * getResources().getDisplayMetrics().density) {
			setRefreshing();
		}
		return r;
	}
}
