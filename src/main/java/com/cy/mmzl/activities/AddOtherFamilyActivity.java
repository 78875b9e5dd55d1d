/*
 * Shows a form with a relationship field and a phone field for adding a family member to the
 * current baby, or for viewing an existing one. The intent extras decide the title, what is
 * prefilled, which fields can be edited and whether the submit button is visible. On submit the
 * fields are checked in order, then the session, baby id, phone and relationship are posted to
 * Config.ADDFAMILY. The response flag decides what happens next: "0" shows a success dialog and
 * closes the screen after 2 seconds, "9002" shows another dialog and leaves the screen open, and
 * any other flag toasts the server message.
 */
package com.cy.mmzl.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.fz.utils.ViewUtils;

import org.json.JSONObject;

/**
 * 添加家庭成员
 */
public class AddOtherFamilyActivity extends MotherActivity{
	@ViewInject(id = R.id.add_relationship)
	private EditText mAddRelationship;
	@ViewInject(id = R.id.add_tel)
	private EditText mAddTel;
	@ViewInject(id = R.id.add_btn)
	private Button mAddBtn;
	@ViewInject(id = R.id.title)
	private TextView mTitle;
	
	/**
	 * account and relation are read from the intent once, in fzOnCreate, and only prefill the
	 * fields; submitFamily reads the fields again rather than these values.
	 */
	private String account,relation,helpName;
	private MotherHttpReq mReq;
	private MyApplication application;
	private boolean isMain;
	/**
	 * Selects the screen mode in fzOnCreate; a missing extra defaults to 0.
	 */
	private int mahelp;

	/**
	 * Does no message handling of its own; it only runs the delayed dismiss and finish runnables
	 * on the main thread after a successful submit.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}	
	};
	
	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_other_family);
		mReq = new MotherHttpReq();
		application = MyApplication.getInstance();
		Log.e("AddOtherActivity", application.getCurrentBabyID());
		account = getIntent().getStringExtra("account");
		relation = getIntent().getStringExtra("relation");
		isMain = getIntent().getBooleanExtra("ismain", false);
		mahelp = getIntent().getIntExtra("mahelp",0);
		// Values other than 0, 1, 2 and 4 fall to default, which leaves the inflated layout
		// untouched and sets no title.
		switch (mahelp) {
		case 4:
			mTitle.setText("添加其他家人");
			break;
		// Read-only mode: the button is hidden and both fields are disabled, so nothing can be
		// submitted.
		case 1:
			mAddBtn.setVisibility(View.GONE);
			mTitle.setText("主要联系人");
			mAddRelationship.setText(relation);
			mAddTel.setText(account);
			mAddTel.setEnabled(false);
			mAddRelationship.setEnabled(false);
			break;
		// The relationship is locked, but the prefilled phone can still be edited before
		// submitting.
		case 0:
			mTitle.setText("添加其他家人");
			mAddTel.setText(account);
			mAddRelationship.setText(relation);
			mAddRelationship.setEnabled(false);
			break;
		// isMain chooses between an editable form with the button and the same read-only view as
		// case 1.
		case 2:
			mAddRelationship.setText(relation);
			mAddTel.setText(account);
			if(isMain){
				mTitle.setText("添加其他家人");
			}else {
				mTitle.setText("其他家人");
				mAddBtn.setVisibility(View.GONE);
				mAddRelationship.setText(relation);
				mAddTel.setText(account);
				mAddTel.setEnabled(false);
				mAddRelationship.setEnabled(false);
			}
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initEvent() {
		// onClick handles only add_btn, so clicks on the two fields fall to default and do
		// nothing.
		mAddRelationship.setOnClickListener(this);
		mAddTel.setOnClickListener(this);
		mAddBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			submitFamily();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Closes the screen; posted with a 2000 ms delay after the server reports success.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			finish();
		}
	};
	
	private void submitFamily() {
		String relationship = mAddRelationship.getText().toString().trim();
		String tel = mAddTel.getText().toString().trim();
		// The checks run in order and stop at the first failure, which shakes the offending field
		// and toasts a hint. For example, an 11-character phone that equals the logged-in mobile
		// passes the length check and is then rejected by the own-number check.
		if (TextUtils.isEmpty(relationship)) {
			ViewUtils.shakeViewAndToast(
					AddOtherFamilyActivity.this,
					mAddRelationship,
					getString(R.string.baby_relationship));
		} else if (TextUtils.isEmpty(tel)) {
			ViewUtils.shakeViewAndToast(
					AddOtherFamilyActivity.this,
					mAddTel,
					getString(R.string.tips_inputphone));
		} else if (tel.length()!=11) {
			ViewUtils.shakeViewAndToast(
					AddOtherFamilyActivity.this,
					mAddTel,
					getString(R.string.tips_inputphone2));
		} else if (tel.equals(application.getCurrentMobile())) {
			ViewUtils.shakeViewAndToast(
					AddOtherFamilyActivity.this,
					mAddTel,
					getString(R.string.tips_inputphone3));
		} else{
			JSONParams params = new JSONParams();
			params.put("session", application.getCurrentSession());
			params.put("babyid", application.getCurrentBabyID());
			params.put("account", tel);
			params.put("relationship", relationship);
			mReq.post(Config.ADDFAMILY, params, new MotherCallBack<String>(AddOtherFamilyActivity.this,true){

				@Override
				public void onSuccess(final FzHttpResponse<String> response) {
					super.onSuccess(response);
					Dialog dialog = new Dialog(AddOtherFamilyActivity.this, R.style.CustomDialog);
					dialog.setContentView(R.layout.dialog_remind);
					TextView tv = (TextView) dialog.findViewById(R.id.filter_item_text);
					try {
						// The flag is read from the raw body. A missing "flag" or "msg" key
						// throws, and the exception is only printed, so no dialog or toast
						// appears.
						JSONObject jo = new JSONObject(response.getResponseString());
						if (jo.getString("flag").equals("0")) {
							tv.setText(R.string.msg_success);
							dialog.show();
							// dismissed right before the screen finishes
							handler.postDelayed(new Runnable() {
								public void run() {
									dialog.dismiss();
								}
							}, 2000);
							handler.postDelayed(runnable, 2000);
						} else if (jo.getString("flag").equals("9002")) {
							// This dialog is never dismissed by the code, and the screen stays
							// open.
							tv.setText(R.string.no_register);
							dialog.show();
						}else{
							// An empty msg shows nothing at all.
							String msg = jo.getString("msg");
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showLongToast(msg);
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Shown only when the request itself fails, after the base callback's own
					// handling.
					ToastUtils.showLongToast("提交失败");
				}
				
			});
		}
	}
}
