/*
 * Lists the preset reminder kinds and opens SetAlarmActivity for the one tapped, passing a numeric
 * TYPE code and a display TITLE. The preset tiles work only when the current baby's contact value
 * ends in "1"; otherwise a toast says only custom reminders can be added. The add button opens the
 * same screen as a custom reminder with no such check. When the setting screen reports RESULT_OK,
 * this screen closes too.
 */
package com.cy.mmzl.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.baseview.FzButton;
import com.fz.utils.ToastUtils;

public class AddAlarmActivity extends MotherActivity {
    @ViewInject(id = R.id.title_back)
    private TextView mTitleBack;
    @ViewInject(id = R.id.title)
    private TextView mTitle;
    @ViewInject(click = "onClick", id = R.id.alarm_milk)
    private LinearLayout mAlarmMilk;
    @ViewInject(click = "onClick", id = R.id.alarm_otherfood)
    private LinearLayout mAlarmOtherfood;
    @ViewInject(click = "onClick", id = R.id.alarm_meat)
    private LinearLayout mAlarmMeat;
    @ViewInject(click = "onClick", id = R.id.alarm_medicine)
    private LinearLayout mAlarmMedicine;
    @ViewInject(click = "onClick", id = R.id.alarm_shower)
    private LinearLayout mAlarmShower;
    @ViewInject(click = "onClick", id = R.id.alarm_brush_teeth)
    private LinearLayout mAlarmBrushTeeth;
    @ViewInject(click = "onClick", id = R.id.alarm_washfart)
    private LinearLayout mAlarmWashfart;
    @ViewInject(click = "onClick", id = R.id.alarm_interaction)
    private LinearLayout mAlarmInteraction;
    @ViewInject(click = "onClick", id = R.id.alarm_education)
    private LinearLayout mAlarmEducation;
    @ViewInject(click = "onClick", id = R.id.alarm_music)
    private LinearLayout mAlarmMusic;
    @ViewInject(click = "onClick", id = R.id.alarm_exercise)
    private LinearLayout mAlarmExercise;
    @ViewInject(click = "onClick", id = R.id.alarm_swing)
    private LinearLayout mAlarmSwing;
    @ViewInject(click = "onClick", id = R.id.alarm_play)
    private LinearLayout mAlarmPlay;
    @ViewInject(id = R.id.alarm_add)
    private FzButton mAlarmAdd;


    @Override
    protected void fzOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addalarm);
    }

    /**
     * The add button has its own listener rather than the shared onClick, so it skips the contact
     * check that gates the preset tiles.
     */
    @Override
    protected void initView() {
        super.initView();
        mTitle.setText(getTitle());
        mAlarmAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddAlarmActivity.this, SetAlarmActivity.class);
                // TYPE 40 with an empty TITLE marks a custom reminder; the same pair appears in
                // the alarm_add case of onClick.
                intent.putExtra("TYPE", 40);
                intent.putExtra("TITLE", "");
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Every tile bound with click = "onClick" lands here. A tile id is mapped to a code and a
     * title before SetAlarmActivity is started with request code 0.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = new Intent(this, SetAlarmActivity.class);
        // Only a contact value ending in "1" may use the presets. Any other value, including one
        // ending in "0", shows the toast and starts nothing.
        if (MyApplication.getInstance().getCurrentBabyContact().endsWith("1")) {
            switch (v.getId()) {
                // Codes come in groups by tens: 1–4 are the feeding kinds (milk, solid food,
                // meals, medicine), 11–13 bathing, brushing teeth and washing, 21–23 interaction,
                // early learning and music, and 31–33 exercise, swimming and outings.
                case R.id.alarm_milk:
                    intent.putExtra("TYPE", 1);
                    intent.putExtra("TITLE", "喂奶");
                    break;
                case R.id.alarm_otherfood:
                    intent.putExtra("TYPE", 2);
                    intent.putExtra("TITLE", "喂辅食");
                    break;
                case R.id.alarm_meat:
                    intent.putExtra("TYPE", 3);
                    intent.putExtra("TITLE", "喂饭");
                    break;
                case R.id.alarm_medicine:
                    intent.putExtra("TYPE", 4);
                    intent.putExtra("TITLE", "喂药");
                    break;
                case R.id.alarm_shower:
                    intent.putExtra("TYPE", 11);
                    intent.putExtra("TITLE", "宝宝洗澡");
                    break;
                case R.id.alarm_brush_teeth:
                    intent.putExtra("TYPE", 12);
                    intent.putExtra("TITLE", "宝宝刷牙");
                    break;
                case R.id.alarm_washfart:
                    intent.putExtra("TYPE", 13);
                    intent.putExtra("TITLE", "洗屁屁");
                    break;
                case R.id.alarm_interaction:
                    intent.putExtra("TYPE", 21);
                    intent.putExtra("TITLE", "亲子互动");
                    break;
                case R.id.alarm_education:
                    intent.putExtra("TYPE", 22);
                    intent.putExtra("TITLE", "早教");
                    break;
                case R.id.alarm_music:
                    intent.putExtra("TYPE", 23);
                    intent.putExtra("TITLE", "听音乐");
                    break;
                case R.id.alarm_exercise:
                    intent.putExtra("TYPE", 31);
                    intent.putExtra("TITLE", "宝宝体操");
                    break;
                case R.id.alarm_swing:
                    intent.putExtra("TYPE", 32);
                    intent.putExtra("TITLE", "宝宝游泳");
                    break;
                case R.id.alarm_play:
                    intent.putExtra("TYPE", 33);
                    intent.putExtra("TITLE", "外出游玩");
                    break;
                case R.id.alarm_add:
                    intent.putExtra("TYPE", 40);
                    intent.putExtra("TITLE", "");
                    break;
                // An id not listed here still starts SetAlarmActivity, with no TYPE or TITLE
                // extra.
                default:
                    break;
            }

            startActivityForResult(intent, 0);
        } else {
            ToastUtils.showLongToast("您当前只能添加自定义提醒");
        }
    }

    /**
     * The request code is not checked. Any RESULT_OK closes this list so the user goes straight
     * back past it; a cancelled result leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
