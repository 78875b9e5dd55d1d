/*
 * Shows the user agreement layout, with the activity's own title placed in the title bar.
 */
package com.cy.mmzl.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.fz.afinal.annotation.view.ViewInject;

public class UserAgreementActivity extends MotherActivity {

    @ViewInject(id = R.id.title)
    private TextView tv_details_title;

    @Override
    protected void fzOnCreate(Bundle savedInstanceState) {
        
        setContentView(R.layout.activity_useragreement);
    }

    @Override
    protected void initView() {
        // The text comes from getTitle(), the activity's title, and is set before the base
        // initView runs.
        tv_details_title.setText(getTitle());
        super.initView();
    }
}
