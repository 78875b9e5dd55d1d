/*
 * Builds a full-width bottom menu in code: one tappable row per title, then a cancel row, in a
 * vertical LinearLayout that show anchors at the bottom of the activity's window. The listener
 * gets the tapped index first and then one dismiss report, whose flag tells whether a title row
 * closed the menu.
 */
package com.cy.mmzl.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A bottom action sheet: one row per title and a 取消 row. A tapped row reports its index and
 * then onDismiss(sheet, false); 取消, back or a tap outside report onDismiss(sheet, true).
 */
public class CYPopupWindow extends PopupWindow {
	private final Activity mActivity;
	/**
	 * Read by the dismiss listener. Only a title row sets it to false, so every other way of
	 * closing reports true.
	 */
	private boolean mCancel = true;

	public interface OnMenuClicktListener {
		void onOtherButtonClick(CYPopupWindow actionSheet, int index);

		void onDismiss(CYPopupWindow actionSheet, boolean isCancel);
	}

	public CYPopupWindow(Activity activity, String[] titles, final OnMenuClicktListener listener, int animationStyle) {
		// The width fills the screen and the height wraps the rows. Focusable lets the window take
		// key input such as back.
		super(new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Assigned before any addRow call, because addRow builds its views from this activity.
		mActivity = activity;
		LinearLayout content = (LinearLayout) getContentView();
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.LTGRAY);
		for (int i = 0; i < titles.length; i++) {
			final int index = i;
			addRow(content, titles[i], 1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before dismiss, because dismiss fires the dismiss listener that reads
					// this flag.
					mCancel = false;
					listener.onOtherButtonClick(CYPopupWindow.this, index);
					dismiss();
				}
			});
		}
		// The light gray background shows through the top margins as dividers. At density 2.0 each
		// row is 96 px high, title rows are 2 px apart, and the cancel row sits 16 px lower.
		addRow(content, "取消", 8).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setAnimationStyle(animationStyle);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				listener.onDismiss(CYPopupWindow.this, mCancel);
			}
		});
	}

	private TextView addRow(LinearLayout content, String title, int marginTopDp) {
		TextView row = new TextView(mActivity);
		row.setText(title);
		row.setTextSize(18);
		row.setGravity(Gravity.CENTER);
		row.setBackgroundColor(Color.WHITE);
		float density = mActivity.getResources().getDisplayMetrics().density;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
		lp.topMargin = (int) (marginTopDp * density);
		content.addView(row, lp);
		return row;
	}

	public void show() {
		showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
}
