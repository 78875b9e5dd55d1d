/*
 * Builds a themed Dialog from the dialog_mother layout with a title, a content frame, a message
 * and a button row. The constructor flag chooses the layout: a full-width sheet at the bottom of
 * the screen with commit and cancel buttons, or the standard layout with positive and negative
 * buttons. Both pairs report through one DialogInterface.OnClickListener as BUTTON_POSITIVE or
 * BUTTON_NEGATIVE. The listener is read at click time, so it can be set after the dialog is built.
 * setMenuItems instead fills the content frame with tappable rows that report their index to
 * onMenuClickListener and hides the button row. Setters return this so calls can be chained.
 */
package com.cy.mmzl.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.fz.utils.DensityUtils;

public class MotherDialog extends Dialog {
	private static final String TAG = "MotherDialog";
	/**
	 * Shared by both button pairs; while it is null, button taps do nothing.
	 */
	private DialogInterface.OnClickListener onclickListenr;
	private Activity activity;
	private TextView mTitle;
	private FrameLayout mContent;
	private TextView mMessage;
	private LinearLayout mButtons;
	private TextView mPositiveButton;
	private TextView mNegativeButton;
	private LinearLayout mBottom1;
	private TextView mBottomBtn;
	private CharSequence items[];// 菜单项
	private boolean isFromBottom = false;// 是否是底部弹出
	private boolean outSideClickble = false;// 外部点击是否可取消
	private TextView mCancleButton;
	private TextView mCommitButton;
	private onMenuClickListener OnMenuClickListener;
	
	
	
	public MotherDialog(Activity context, int theme) {
		super(context, theme);
		this.activity = context;
		initView();
	}

	/**
	 * The delegated constructor has already run initView, so this call inflates the layout a
	 * second time and looks up every view again.
	 */
	public MotherDialog(Activity context) {
		this(context, R.style.CustomDialog);
		this.activity = context;
		initView();
	}
	
	/**
	 * isFromBottom is assigned only after the delegated constructor's initView has run with the
	 * flag false, so the bottom-sheet setup comes from the initView call at the end of this
	 * constructor.
	 */
	public MotherDialog(Activity context,boolean isFromBottom) {
		this(context, R.style.CustomDialog);
		this.isFromBottom =isFromBottom;
		this.activity = context;
		initView();
	}

	private void initView() {
		setContentView(R.layout.dialog_mother);
		mPositiveButton = (TextView) findViewById(R.id.dialog_positive);
		mNegativeButton = (TextView) findViewById(R.id.dialog_negative);
		mBottom1 = (LinearLayout) findViewById(R.id.dialog_bottom1);
		mBottomBtn = (TextView) findViewById(R.id.dialog_button1);
		if(isFromBottom){
			// A bottom sheet is cancelled by a touch outside it; the standard layout keeps the
			// default set by the theme.
			setOutSideClickble(true);
			Window window = this.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			int screenW = getScreenWidth(activity);
			// Stretches the window to the full pixel width of the display; for example, a
			// 1080-pixel-wide screen gives a 1080-pixel-wide sheet.
			lp.width = screenW;
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.PopupWindowAnimation);
			mCancleButton = (TextView) findViewById(R.id.dialog_cancel);
			mCommitButton = (TextView) findViewById(R.id.dialog_commit);
			mCommitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onclickListenr != null) {
						onclickListenr.onClick(MotherDialog.this,
								DialogInterface.BUTTON_POSITIVE);
					}
				}
			});
			mCancleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onclickListenr != null) {
						onclickListenr.onClick(MotherDialog.this,
								DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});
			mCommitButton.setVisibility(View.VISIBLE);
			mCancleButton.setVisibility(View.VISIBLE);
			// Hides the standard pair so that only the commit and cancel buttons are visible in
			// this layout.
			mPositiveButton.setVisibility(View.GONE);
			mNegativeButton.setVisibility(View.GONE);
		}else{
			mPositiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onclickListenr != null) {
						onclickListenr.onClick(MotherDialog.this,
								DialogInterface.BUTTON_POSITIVE);
					}
				}
			});
			mNegativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onclickListenr != null) {
						onclickListenr.onClick(MotherDialog.this,
								DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});
		}
		mTitle = (TextView) findViewById(R.id.dialog_title);
		mContent = (FrameLayout) findViewById(R.id.dialog_content);
		mMessage = (TextView) findViewById(R.id.dialog_message);
		// This row is what initMenuItems hides once menu items exist.
		setmButtons((LinearLayout) findViewById(R.id.dialog_bottom));

	}
	
	public void setOutSideClickble(boolean outSideClickble) {
		this.outSideClickble = outSideClickble;
		setCanceledOnTouchOutside(outSideClickble);
	}
	
	/**
	 * Measures the display through the activity's window manager, because the dialog's own window
	 * is not sized yet at this point.
	 */
	public int getScreenWidth(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Clears the frame first, so it replaces any earlier content, including a menu list.
	 */
	public MotherDialog setMotherContentView(View v) {
		mContent.removeAllViews();
		mContent.addView(v);
		return this;
	}

	public MotherDialog setMessage(CharSequence message) {
		mMessage.setText(message);
		return this;
	}

	/**
	 * 如果菜单项不为空，则不显示对话框下面的按钮
	 */
	public MotherDialog setMenuItems(CharSequence[] items) {
		// The items must be stored first, because initMenuItems reads them back through getItems.
		setItems(items);
		initMenuItems();
		return this;
	}
	
	private void initMenuItems() {
		// For a null or empty array, the error and its stack trace are logged, and the content and
		// buttons are left as they were.
		if (this.getItems() != null && getItems().length > 0) {
			getmButtons().setVisibility(View.GONE);
			LinearLayout menuItem = new LinearLayout(getContext());
			menuItem.setOrientation(LinearLayout.VERTICAL);
			for (int i = 0; i < getItems().length; i++) {
				TextView menu = new TextView(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				menu.setLayoutParams(params);
				menu.setText(getItems()[i]);
				menu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				menu.setPadding(DensityUtils.dip2px(getContext(), 8),
						DensityUtils.dip2px(getContext(), 10),
						DensityUtils.dip2px(getContext(), 8),
						DensityUtils.dip2px(getContext(), 10));
				menu.setTextColor(getContext().getResources().getColor(
						R.color.grey_normal));
				menu.setBackgroundResource(R.drawable.selector_general);
				
				// A final copy of the index is captured for each row's listener; for example, the
				// third row always reports position 2.
				final int position = i;
				menu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (OnMenuClickListener != null) {
							OnMenuClickListener.onMenuClick(v, position);
						}
					}
				});

				menuItem.addView(menu);
				// Dividers go only between rows: three items give the children row, line, row,
				// line, row.
				if (i != getItems().length - 1) {
					// The divider height of 2 is in raw pixels, unlike the padding, which is
					// converted from dp.
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, 2);
					View view = new View(getContext());
					view.setLayoutParams(params1);
					view.setBackgroundColor(getContext().getResources()
							.getColor(R.color.main_line));
					menuItem.addView(view);
				}

			}
			// The menu list replaces whatever setMotherContentView put in the frame.
			mContent.removeAllViews();
			mContent.addView(menuItem);
		} else {
			Log.e(TAG, "菜单项不能为空", new Exception("MotherDialog菜单项不能为空"));
		}
	}

	public MotherDialog setMotherTitle(CharSequence title) {
		mTitle.setText(title);
		return this;
	}

	public MotherDialog setPositive(CharSequence text) {
		mPositiveButton.setText(text);
		return this;
	}
	
	public MotherDialog setPositiveGone() {
		mPositiveButton.setVisibility(View.GONE);
		return this;
	}
	
	public MotherDialog setNegative(CharSequence text) {
		mNegativeButton.setText(text);
		return this;
	}

	public MotherDialog setDialogOnClickListener(DialogInterface.OnClickListener onclick) {
		// This only logs; the listener is still stored below.
		if (getItems() != null && getItems().length > 0) {
			Log.e(TAG, "设置了菜单项，默认没有底部按钮", new Exception("设置了菜单项，默认没有底部按钮"));
		}
		onclickListenr = onclick;
		return this;
	}

	public LinearLayout getmButtons() {
		return mButtons;
	}

	public void setmButtons(LinearLayout mButtons) {
		this.mButtons = mButtons;
	}

	public boolean isOutSideClickble() {
		return outSideClickble;
	}

	public CharSequence[] getItems() {
		return items;
	}

	public void setItems(CharSequence[] items) {
		this.items = items;
	}

	public onMenuClickListener getOnMenuClickListener() {
		return OnMenuClickListener;
	}
	
	public MotherDialog setOnMenuClickListener(
			onMenuClickListener onMenuClickListener) {
		OnMenuClickListener = onMenuClickListener;
		return this;
	}

	public LinearLayout getBottom1() {
		return mBottom1;
	}

	public void setBottom1(LinearLayout mBottom1) {
		this.mBottom1 = mBottom1;
	}

	public TextView getmBottomBtn() {
		return mBottomBtn;
	}

	public void setmBottomBtn(TextView mBottomBtn) {
		this.mBottomBtn = mBottomBtn;
	}

	public interface onMenuClickListener{
		public void onMenuClick(View view, int position);
	}

}
