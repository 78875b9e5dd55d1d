/*
 * Collects a feedback title and body, checks them locally, and posts them together with the
 * session. On a success flag it shows the server's msg and a thank-you dialog, then uses the
 * shared handler to dismiss the dialog and close the activity after a delay. Other flags show the
 * server's msg only if it is non-empty, and a network failure shows a fixed error toast.
 */
package com.cy.mmzl.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.utils.ToastUtils;

import org.json.JSONObject;

public class FeedBackActivity extends MotherActivity {

	@ViewInject(id = R.id.title)
	private TextView mTitle;

	@ViewInject(id = R.id.feedback_title)
	private EditText mFeedbackTitle;
	@ViewInject(id = R.id.feedback_content)
	private EditText mFeedbackContent;
	@ViewInject(id = R.id.feedback_submit)
	private Button mFeedbackSubmit;

	private MotherHttpReq mReq;

	@Override
	protected void fzOnCreate(Bundle arg0) {
		setContentView(R.layout.activity_feedback);
		mTitle.setText(getTitle());
		mReq = new MotherHttpReq();
	}

	/**
	 * The empty override does not call super, so the base initView behaviour is skipped here.
	 */
	@Override
	protected void initView() {
	}

	@Override
	protected void initEvent() {
		// The activity's own onClick handles the submit button; super.initEvent is not called.
		mFeedbackSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_submit:
			submitFeedBack();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交反馈
	 */
	private void submitFeedBack() {
		// Both fields are trimmed first, so whitespace-only input counts as empty and the length
		// limits apply to the trimmed text.
		String title = mFeedbackTitle.getText().toString().trim();
		String content = mFeedbackContent.getText().toString().trim();

		// The checks stop at the first failure, in order: empty title, title over 30 characters,
		// empty content, content over 120. For example, a 31-character title is rejected before
		// the content is looked at.
		if (TextUtils.isEmpty(title)) {
			ToastUtils.showLongToast(getString(R.string.feedback_title));
		} else if (title.length() > 30) {
			ToastUtils.showLongToast(getString(R.string.feedback_longtitle));
		} else if (TextUtils.isEmpty(content)) {
			ToastUtils.showLongToast(getString(R.string.feedback_content));
		} else if (content.length() > 120) {
			ToastUtils.showLongToast(getString(R.string.feedback_longcontent));
		} else {
			JSONParams params = new JSONParams();
			params.put("session", MyApplication.getInstance().getCurrentSession());
			params.put("caption", title);
			params.put("content", content);

			mReq.post(Config.FEEDBACK, params, new MotherCallBack<String>(this, true) {

				@Override
				public void onSuccess(FzHttpResponse<String> response) {
					super.onSuccess(response);

					// The dialog is built before the response is parsed but is shown only on the
					// success flag.
					final Dialog dialog = new Dialog(FeedBackActivity.this, R.style.CustomDialog);
					dialog.setContentView(R.layout.dialog_remind);
					TextView tv = (TextView) dialog.findViewById(R.id.filter_item_text);

					try {
						JSONObject object = new JSONObject(response.getResponseString());
						if (object.getString("flag").equals("0")) {
							ToastUtils.showLongToast(object.getString("msg"));
							tv.setText("谢谢你的反馈!");
							dialog.show();
							// The activity finishes 2000 ms after the thank-you dialog appears,
							// right after the dialog is dismissed.
							handler.postDelayed(new Runnable() {
								public void run() {
									dialog.dismiss();
								}
							}, 2000);
							handler.postDelayed(runnable, 2000);
						} else {
							String msg = object.getString("msg");
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showLongToast(msg);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Runs after the base failure handling, adding a fixed failure toast.
					ToastUtils.showLongToast("提交失败");
				}
			});
		}

	}

	/**
	 * Created when the activity is constructed and used only for the two delayed posts; its
	 * handleMessage adds nothing to the default behaviour.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Posted with the same 2000 ms delay as the dialog dismissal, and it closes the activity.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			finish();
		}
	};
}
