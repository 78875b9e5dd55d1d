/*
 * Shows a vaccine or check-up reminder as a dialog that can appear over the lock screen, filled
 * from the launching intent's extras. Pressing the single button reports the reminder to the
 * server through setIsAlarm and closes the dialog at once, so the request and any resends run
 * after the activity has finished. The type extra decides three things: the title, which extra the
 * id is read from, and which endpoint and parameter key the report uses.
 */
package com.cy.mmzl.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.bean.Vaccine;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherHttpReq;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.listener.FzCallBack;

public class VeroAlarmActivity extends BaseDialogActivity {
	private String babyid;
	private String alert;
	private int type; // 类型，0，疫苗，1，体检
	private String vaccine_id; // 疫苗或体检编号

	private MotherHttpReq mReq;
	@ViewInject(id = R.id.dialog_title)
	private TextView mTitle;
	@ViewInject(id = R.id.dialog_message)
	private TextView mMessage;
	@ViewInject(id = R.id.dialog_bottom)
	private LinearLayout mBottom;
	@ViewInject(id = R.id.dialog_button1)
	private TextView mButton;
	@ViewInject(id = R.id.dialog_bottom1)
	private LinearLayout mBottom1;
	@ViewInject(id = R.id.dialog_negative)
	private TextView mNegativeButton;
	@ViewInject(id = R.id.dialog_positive)
	private TextView mPositiveButton;
	
	/**
	 * Counts resends of the reminder report, compared against 3 in setIsAlarm.
	 */
	private int retry = 0;

	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		// These flags let the reminder wake the screen and show above the keyguard when it fires
		// on a locked device.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.dialog_mother);
		mReq = new MotherHttpReq();
		// A missing type extra defaults to 1, so the dialog is treated as a check-up reminder.
		type = getIntent().getIntExtra("type", 1);
		alert = getIntent().getStringExtra("alert");
		mTitle.setText(type == 0 ? "疫苗提醒" : "体检提醒");
		if (type == 0) {
			vaccine_id = getIntent().getStringExtra("vaccine_id");
		}else {
			vaccine_id = getIntent().getStringExtra("check_id");
		}
		babyid = getIntent().getStringExtra("babyid");
		mMessage.setText(alert);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setIsAlarm();
				finish();
			}
		});
	}
	@Override
	protected void initView() {
		super.initView();
		mBottom.setVisibility(View.GONE);
		mBottom1.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts babyid with the id under vaccine_id for type 0, or under check_id otherwise. Any
	 * response flag other than "0" sends the same request again while retry is below 3.
	 */
	private void setIsAlarm() {
		JSONParams params = new JSONParams(true);
		params.put("babyid", babyid);
		if (type == 0) {
			params.put("vaccine_id", vaccine_id);
		}else {
			params.put("check_id", vaccine_id);
		}
		mReq.post(type==0?"http://api.babycare.example/app/v1/setvaccineremind":"http://api.babycare.example/app/v1/setcheckremind", params, new FzCallBack<Vaccine>() {

			@Override
			public void onSuccess(FzHttpResponse<Vaccine> response) {
				super.onSuccess(response);
				if (!response.getFlag().equals("0")) {
					if (retry < 3) {
						setIsAlarm();
						retry++;
					}
				}
			}

		});
	}
}
