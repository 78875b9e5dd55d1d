/*
 * Shows a baby's reference height or weight by age on two linked wheels. The left wheel lists
 * ages, and the right wheel, which the user cannot scroll, lists the standard value at the same
 * row index. onCreate makes the request helper, initView fills the age wheel, initEvent wires the
 * tabs, the age wheel and the back button, and initData posts GETBABY. The reply picks boy or girl
 * tables from the baby's sex and the current tab, then fills the header. switchTab reloads the
 * tables when the user flips between height and weight, and the inner adapter highlights each
 * wheel's current row.
 */
package com.cy.mmzl.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.bean.Baby;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.AgeUtils;
import com.cy.mmzl.utils.Config;
import com.cy.mmzl.utils.ImageUtils;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.base.BaseFragment;
import com.fz.baseview.FzTabWidget;
import com.fz.baseview.wheelview.AbstractWheel;
import com.fz.baseview.wheelview.OnWheelChangedListener;
import com.fz.baseview.wheelview.WheelVerticalView;
import com.fz.baseview.wheelview.adapter.AbstractWheelTextAdapter;

public class AlertWhtHetFragment extends BaseFragment
{

    /**
     * Age labels from R.array.age; their row index is the index used to look up the matching
     * standard row.
     */
    private String[] age;

    /**
     * The standard table now on the right wheel; its rows line up with the age rows by index.
     */
    private String[] otherData;

    /**
     * Adapter for the age wheel; its currentItem only decides which row is drawn white.
     */
    private ArrayAdapter mAdapter;

    private MotherHttpReq mReq;

    private Baby mCurrentBaby;

    /**
     * -1 until a tab is picked, then 0 for height or 1 for weight; the GETBABY reply reads it to
     * choose height or weight tables.
     */
    private int currentTab = -1;

    /**
     * Adapter for the standard wheel, replaced with a new instance on every GETBABY reply and
     * every tab switch.
     */
    private ArrayAdapter mAdapter1;

    @ViewInject(id = R.id.height_babyname)
    private TextView mBabyName;

    @ViewInject(id = R.id.height_babyage)
    private TextView mBabyAge;

    @ViewInject(id = R.id.height_state)
    private TextView mState;

    @ViewInject(id = R.id.height_header)
    private ImageView mHeader;

    @ViewInject(id = R.id.height_age)
    private WheelVerticalView ageWheel;

    @ViewInject(id = R.id.height_standard)
    private WheelVerticalView standardWheel;

    @ViewInject(id = R.id.widget)
    private FzTabWidget mTabs;

    @ViewInject(id = R.id.title)
    private TextView mTitle;

    @ViewInject(id = R.id.title_back)
    private TextView mTitleBack;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created here so the helper exists before initData posts the request.
        mReq = new MotherHttpReq();
    }

    @Override
    protected View inflaterView(LayoutInflater inflater,
                                ViewGroup container,
                                Bundle bundle)
    {
        return inflater.inflate(R.layout.activity_wethealth, null);
    }

    @Override
    protected void initView(View view)
    {
        mTitle.setText("身高体重");
        age = getResources().getStringArray(R.array.age);
        mAdapter = new ArrayAdapter(getActivity(), age);
        ageWheel.setViewAdapter(mAdapter);
        // Consuming every touch keeps the user from scrolling this wheel, so it moves only when
        // code sets its row.
        standardWheel.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        standardWheel.setAllItemsVisible(true);
    }

    @Override
    protected void initEvent()
    {
        super.initEvent();
        mTabs.setTabSelectionListener(new FzTabWidget.OnTabSelectionChanged()
        {

            @Override
            public void onTabSelectionChanged(int tabIndex, boolean clicked)
            {
                switchTab(tabIndex);
            }
        });

        ageWheel.addChangingListener(new OnWheelChangedListener()
        {

            @Override
            public void onChanged(AbstractWheel wheel,
                                  int oldValue,
                                  int newValue)
            {
                // The standard wheel follows the age wheel by row index, so the value shown
                // belongs to the chosen age.
                standardWheel.setCurrentItem(newValue);
                mAdapter.setCurrentItem(ageWheel.getCurrentItem());
                // The highlight lives in the adapter, so the wheel is asked to lay its items out
                // again to redraw the colors.
                ageWheel.invalidateItemsLayout(true);

                // mAdapter1 is still null until the GETBABY response has arrived or a tab is picked.
                if (mAdapter1 != null)
                {
                    mAdapter1.setCurrentItem(standardWheel.getCurrentItem());
                    standardWheel.invalidateItemsLayout(true);
                }
            }
        });
        
        mTitleBack.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The home fragment is reached through a static field that may be unset; back is
                // called only when it is set.
                if (AlertHomeFragment.instance != null)
                {
                    AlertHomeFragment.instance.back();
                }
            }
        });
    }

    @Override
    protected void initData()
    {
        super.initData();

        JSONParams params = new JSONParams(true);
        // The baby is identified by the application's current baby id, not by anything stored in
        // this fragment.
        params.put("babyid", MyApplication.getInstance().getCurrentBabyID());

        mReq.post(Config.GETBABY, params, new MotherCallBack<Baby>(getActivity(),
                true)
        {

            @Override
            public void onSuccess(FzHttpResponse<Baby> response)
            {
                // A flag of "0" means the baby was returned. For any other flag the boy table
                // is used, and mCurrentBaby is left unchanged. The weight tab, when picked before
                // this reply, keeps weight tables.
                if (response.getFlag().equals("0"))
                {
                    mCurrentBaby = response.getData();

                    // Only the exact value "男" selects boy tables; any other sex value selects
                    // girl tables.
                    if (mCurrentBaby.getSex().equals("男"))
                    {
                        otherData = getResources().getStringArray(
                                currentTab == 1 ? R.array.weight_boy : R.array.height_boy);
                    }
                    else
                    {
                        otherData = getResources().getStringArray(
                                currentTab == 1 ? R.array.weight_girl : R.array.height_girl);
                    }
                }
                else
                {
                    otherData = getResources().getStringArray(
                            currentTab == 1 ? R.array.weight_boy : R.array.height_boy);
                }

                // The new table replaces whatever adapter the standard wheel had, including one
                // set by an earlier tab switch.
                mAdapter1 = new ArrayAdapter(getActivity(), otherData);
                standardWheel.setViewAdapter(mAdapter1);

                // no baby to show for any other flag (e.g. 9012, handled below)
                if (mCurrentBaby != null)
                data2View();

                // The parent callback runs only after the wheels, and the header when a baby came back, are filled.
                super.onSuccess(response);
            }
        });
    }

    /**
     * 回显用户数据
     */
    private void data2View()
    {
        mBabyName.setText(mCurrentBaby.getName());
        mBabyAge.setText(AgeUtils.getAgeWithoutDay(mCurrentBaby.getBirthday()));

        // Age in whole months from the birthday, used to choose the starting row of the age wheel.
        int month = AgeUtils.getMonth(mCurrentBaby.getBirthday());
        
        try
        {
            // Months 0 to 12 map one row per month; later months map one row per three months from
            // row 12, e.g. 24 months gives (24-12)/3+12 = 16 and 81 gives 35; anything older is
            // held at row 35.
            if (month <= 12)
            {
                ageWheel.setCurrentItem(month);
            }
            else if (month <= 81)
            {
                ageWheel.setCurrentItem((month - 12) / 3 + 12);
            }else{
                ageWheel.setCurrentItem(35);
            }

            // Aligning the standard wheel here puts both wheels on the baby's own age when the
            // screen opens; any exception from either wheel is swallowed.
            standardWheel.setCurrentItem(ageWheel.getCurrentItem());
        }
        catch (Exception e)
        {
        }

        // The photo URL from the reply is loaded into the header as a round image.
        ImageUtils.loadCicleImage(mHeader, mCurrentBaby.getPhoto_url());

    }

    private void switchTab(int tabIndex)
    {
        // currentTab starts at -1, so the first selection always runs. Selecting the tab that is
        // already current does nothing.
        if (currentTab != tabIndex)
        {
            currentTab = tabIndex;
        }
        else
        {
            return;
        }

        // Tab 0 shows height and tab 1 shows weight. Any other index only updates currentTab.
        switch (tabIndex)
        {
            case 0:
                mState.setText("身高（cm）");

                // Without a baby from the GETBABY response (none yet, or a failed one) the boy
                // tables show, as in initData.
                if (mCurrentBaby == null || mCurrentBaby.getSex().equals("男"))
                {
                    otherData = getResources().getStringArray(
                            R.array.height_boy);
                }
                else
                {
                    otherData = getResources().getStringArray(
                            R.array.height_girl);
                }

                // Each switch builds a new adapter and sets both its highlight and its row to the
                // age wheel's row, so the chosen age survives the change.
                mAdapter1 = new ArrayAdapter(getActivity(), otherData);
                standardWheel.setViewAdapter(mAdapter1);

                mAdapter1.setCurrentItem(ageWheel.getCurrentItem());
                standardWheel.setCurrentItem(ageWheel.getCurrentItem());

                break;
            case 1:
                mState.setText("体重（kg）");

                if (mCurrentBaby == null || mCurrentBaby.getSex().equals("男"))
                {
                    otherData = getResources().getStringArray(
                            R.array.weight_boy);
                }
                else
                {
                    otherData = getResources().getStringArray(
                            R.array.weight_girl);
                }
                
                mAdapter1 = new ArrayAdapter(getActivity(), otherData);
                standardWheel.setViewAdapter(mAdapter1);

                mAdapter1.setCurrentItem(ageWheel.getCurrentItem());
                standardWheel.setCurrentItem(ageWheel.getCurrentItem());
                break;
        }
    }

    /**
     * Wheel adapter over a string array that draws the row whose index equals currentItem in white
     * and every other row in grey.
     */
    private class ArrayAdapter extends AbstractWheelTextAdapter
    {

        private String[] data;

        private int currentItem = 0;

        private int currentValue = 0;

        protected ArrayAdapter(Context context)
        {
            super(context, R.layout.dialog_filter_item, 0);
            setItemTextResource(R.id.filter_item_text);
        }

        protected ArrayAdapter(Context context, String[] data)
        {
            super(context, R.layout.dialog_filter_item, 0);
            this.data = data;
            setItemTextResource(R.id.filter_item_text);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent)
        {
            // The base class inflates or reuses the item layout; the text is then set straight
            // from data at the same index.
            View view = super.getItem(index, cachedView, parent);
            TextView filter = (TextView) view.findViewById(R.id.filter_item_text);
            filter.setText(data[index]);

            if (currentItem == index)
            {
                filter.setTextColor(Color.WHITE);
            }
            else
            {
                filter.setTextColor(getResources().getColor(
                        R.color.grey_normal));
            }
            return view;
        }

        @Override
        protected void configureTextView(TextView view)
        {
            super.configureTextView(view);
        }

        @Override
        public int getItemsCount()
        {
            // The wheel's row count is the array length, so an adapter built without data cannot
            // be shown.
            return data.length;
        }

        @Override
        protected CharSequence getItemText(int index)
        {
            return data[index];
        }

        /**
         * This is the highlighted row, tracked apart from the wheel's own position and changed
         * only through setCurrentItem.
         */
        public int getCurrentItem()
        {
            return currentItem;
        }

        public void setCurrentItem(int currentItem)
        {
            // Only the stored index changes; the caller must invalidate the wheel for the new
            // color to appear.
            this.currentItem = currentItem;
        }
    }

}
