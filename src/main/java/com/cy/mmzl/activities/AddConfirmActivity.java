/*
 * Dialog that shows a family-link invitation and sends the user's answer to the server. The
 * account, message text and baby id come from intent extras in fzOnCreate, and initView shows the
 * message with accept and decline buttons. Both buttons post to the confirm endpoint. An accepted
 * invite whose reply flag is "0" also syncs that baby's alarms into the local database before the
 * dialog closes.
 */
package com.cy.mmzl.activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.bean.Vaccine;
import com.cy.mmzl.db.AlarmDBHelper;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;

public class AddConfirmActivity extends BaseDialogActivity {
    private MotherHttpReq mReq;

    private String content;
    private String account;
    private String babyid;

    @ViewInject(id = R.id.dialog_title)
    private TextView mTitle;
    @ViewInject(id = R.id.dialog_message)
    private TextView mMessage;
    @ViewInject(id = R.id.dialog_positive)
    private TextView mPositiveButton;
    @ViewInject(id = R.id.dialog_negative)
    private TextView mNegativeButton;

    @SuppressLint("NewApi")
    @Override
    protected void fzOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_mother);
        account = getIntent().getStringExtra("account");
        content = getIntent().getStringExtra("content");
        babyid = getIntent().getStringExtra("babyid");
        mReq = new MotherHttpReq();

        // setFinishOnTouchOutside exists only from API 11. Turning it off stops a touch outside
        // from dismissing the dialog, so the user has to pick one of the two buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mTitle.setText("收到关联邀请");
        mPositiveButton.setText("同意关联");
        mNegativeButton.setText("暂不关联");
        mMessage.setText(content);
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionFamilyContact(true);
            }
        });
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionFamilyContact(false);
            }
        });
    }

    /**
     * agree is sent as confirm "1" for accept and "0" for decline, together with the baby id and
     * inviting account read in fzOnCreate.
     */
    private void optionFamilyContact(final boolean agree) {
        JSONParams params = new JSONParams(true);
        params.put("babyid", babyid);
        params.put("account", account);
        params.put("confirm", agree ? "1" : "0");
        mReq.post(Config.ADDFAMILYCONFIRM, params, new MotherCallBack<Vaccine>(this, true) {

            @Override
            public void onSuccess(FzHttpResponse<Vaccine> response) {
                super.onSuccess(response);
                // Alarms are pulled in only when the server flag is "0" and the user accepted. A
                // decline, or any other flag, skips the sync.
                if (response.getFlag().equals("0") && agree) {
                    new AlarmDBHelper(AddConfirmActivity.this).syncByIdAlarms(babyid);
                }
                // finish runs on every success callback whatever the flag, so a rejected reply
                // still closes the dialog. The failure path is not overridden here and does not
                // call finish.
                finish();

            }
        });
    }
}
