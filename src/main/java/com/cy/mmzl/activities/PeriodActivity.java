/*
 * Lets the user pick weekdays with seven checkboxes and returns the choice to the caller.
 * fzOnCreate takes the incoming "PERIODS" boolean array, and initView copies it onto the
 * checkboxes. The commit icon copies the checkboxes back into the same array and returns it under
 * the same key with RESULT_OK.
 */
package com.cy.mmzl.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.fz.afinal.annotation.view.ViewInject;

public class PeriodActivity extends MotherActivity { 

    @ViewInject(id = R.id.title_back)
    private TextView mTitleBack;
    @ViewInject(id = R.id.title)
    private TextView mTitle;
    @ViewInject(id = R.id.title_right_img)
    private ImageView mTitleRgt;
    
    @ViewInject(id = R.id.alarm_mon)
    private CheckBox mAlarmMon;
    @ViewInject(id = R.id.alarm_tue)
    private CheckBox mAlarmTue;
    @ViewInject(id = R.id.alarm_wed)
    private CheckBox mAlarmWed;
    @ViewInject(id = R.id.alarm_thu)
    private CheckBox mAlarmThu;
    @ViewInject(id = R.id.alarm_fri)
    private CheckBox mAlarmFri;
    @ViewInject(id = R.id.alarm_sat)
    private CheckBox mAlarmSat;
    @ViewInject(id = R.id.alarm_sun)
    private CheckBox mAlarmSun;
    
    /**
     * Index 0 is Monday through index 6 Sunday; all false when no array is passed in.
     */
    private boolean[] mPeriods = new boolean[7];
    
    @Override
    protected void fzOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_period);
        boolean[] periods = getIntent().getBooleanArrayExtra("PERIODS");
        if(periods != null) {
            // The passed array is kept as is, so one with fewer than seven entries makes initView
            // throw ArrayIndexOutOfBoundsException.
            mPeriods = periods;
        }
    };
    
    @Override
    protected void initView() { 
        super.initView();
        mTitle.setText(getTitle());
        mTitleBack.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cancle, 0, 0, 0);
        mTitleRgt.setImageResource(R.drawable.ic_commit);
        
        mAlarmMon.setChecked(mPeriods[0]);
        mAlarmTue.setChecked(mPeriods[1]);
        mAlarmWed.setChecked(mPeriods[2]);
        mAlarmThu.setChecked(mPeriods[3]);
        mAlarmFri.setChecked(mPeriods[4]);
        mAlarmSat.setChecked(mPeriods[5]);
        mAlarmSun.setChecked(mPeriods[6]);
    }
    
    @Override
    protected void initEvent() { 
        // Only this path sets a result; leaving any other way returns without calling setResult.
        mTitleRgt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Must run before putExtra so the returned array reflects the current checkbox
                // states rather than the incoming ones.
                updateModelFromLayout();
                Intent intent = new Intent();
                intent.putExtra("PERIODS", mPeriods);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    
    private void updateModelFromLayout() {
        mPeriods[0] = mAlarmMon.isChecked();
        mPeriods[1] = mAlarmTue.isChecked();
        mPeriods[2] = mAlarmWed.isChecked();
        mPeriods[3] = mAlarmThu.isChecked();
        mPeriods[4] = mAlarmFri.isChecked();
        mPeriods[5] = mAlarmSat.isChecked();
        mPeriods[6] = mAlarmSun.isChecked();
    }
}
