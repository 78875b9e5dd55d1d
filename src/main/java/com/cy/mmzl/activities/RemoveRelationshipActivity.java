/*
 * Shows one family member, read-only, from Intent extras. Removal is offered only to a
 * main-contact viewer looking at a member who is not a main contact. The button opens a
 * confirmation dialog, and a positive answer posts the removal. On success the family list screen
 * reloads if it still exists, and this screen closes.
 */
package com.cy.mmzl.activities;

import android.content.DialogInterface;
import android.os.Bundle;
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
import com.cy.mmzl.view.MotherDialog;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.utils.ToastUtils;

/**
 * Shows a family member of the current baby ("relation", "account"). The main contact ("ismain")
 * may remove the relation of a member who is not the main contact ("maincontacter" "1" or
 * "mahelp" 1 marks the member's own main-contact flag).
 */
public class RemoveRelationshipActivity extends MotherActivity {
	@ViewInject(id = R.id.title)
	private TextView mTitle;
	@ViewInject(id = R.id.add_relationship)
	private EditText mRelationship;
	@ViewInject(id = R.id.add_tel)
	private EditText mTel;
	@ViewInject(id = R.id.add_btn)
	private Button mRemove;

	private String account, relation;

	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_other_family);
		account = getIntent().getStringExtra("account");
		relation = getIntent().getStringExtra("relation");
		// The member counts as main if either extra says so. For example, maincontacter "0" with
		// no mahelp extra (default 2) gives false.
		boolean memberMain = "1".equals(getIntent().getStringExtra("maincontacter"))
				|| getIntent().getIntExtra("mahelp", 2) == 1;
		mTitle.setText(memberMain ? "主要联系人" : "家庭成员");
		mRelationship.setText(relation);
		mTel.setText(account);
		// Both fields are display-only. The account sent by remove comes from the extra, not from
		// these views.
		mRelationship.setEnabled(false);
		mTel.setEnabled(false);
		mRemove.setText("解除关联");
		// Visible only when ismain is true and the member is not main. Otherwise the button is
		// gone and no click reaches onClick.
		mRemove.setVisibility(getIntent().getBooleanExtra("ismain", false) && !memberMain ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initEvent() {
		mRemove.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.add_btn) {
			return;
		}
		MotherDialog dialog = new MotherDialog(this);
		dialog.setMotherTitle("解除关联");
		dialog.setMessage("您确定要解除与" + relation + "的关联吗？");
		dialog.setDialogOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button removes, and every button closes the dialog.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					remove();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Sends removefamily {session, babyid, account}; on flag "0" the family screen reloads and this
	 * one closes.
	 */
	private void remove() {
		JSONParams params = new JSONParams(true);
		params.put("babyid", MyApplication.getInstance().getCurrentBabyID());
		params.put("account", account);
		new MotherHttpReq().post(Config.REMOVEFAMILY, params, new MotherCallBack<String>(this, true) {
			@Override
			public void onSuccess(FzHttpResponse<String> response) {
				super.onSuccess(response);
				if ("0".equals(response.getFlag())) {
					ToastUtils.showLongToast("已解除关联");
					// The family screen may already be gone, so its instance is checked before it
					// is asked to reload.
					if (AddFamilyActivity.getInstance() != null) {
						AddFamilyActivity.getInstance().refresh();
					}
					finish();
				} else if (!"1".equals(response.getFlag()) && !TextUtils.isEmpty(response.getMsg())) {
					ToastUtils.showLongToast(response.getMsg());
				}
			}
		});
	}
}
