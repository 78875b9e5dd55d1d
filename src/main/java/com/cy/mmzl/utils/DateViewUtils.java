/*
 * Drives three vertical wheels as a year-month-day picker. The constructor fills the year and
 * month wheels, selects today, and registers a listener so that any year or month change rebuilds
 * the day wheel through updateDays with the right month length. getCurrentDate reads the three
 * selections back as a dash-separated string. The year range reaches minOffset years back and
 * maxOffset years forward from the current year.
 */
package com.cy.mmzl.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cy.mmzl.R;
import com.fz.baseview.wheelview.AbstractWheel;
import com.fz.baseview.wheelview.OnWheelChangedListener;
import com.fz.baseview.wheelview.WheelVerticalView;
import com.fz.baseview.wheelview.adapter.AbstractWheelTextAdapter;

import java.util.Calendar;
import java.util.List;

public class DateViewUtils {

    private WheelVerticalView year, month, day;
    private boolean isDate=true;
    private Context context;
    /**
     * With these defaults the year wheel has 16 entries, from 15 years before the current year up
     * to the current year.
     */
    private int minOffset = 15,maxOffset = 0;

    public DateViewUtils(Context context,WheelVerticalView year,WheelVerticalView month,WheelVerticalView day) {
        this.context = context;
        this.year = year;
        this.month = month;
        this.day = day;
        initDate();
    }

    /**
     * Lets the caller move the year range; the offsets are set before initDate because it reads
     * them.
     */
    public DateViewUtils(Context context,WheelVerticalView year,WheelVerticalView month,WheelVerticalView day,int minOffset,int maxOffset) {
        this.context = context;
        this.year = year;
        this.month = month;
        this.day = day;
        this.minOffset = minOffset;
        this.maxOffset = maxOffset;
        initDate();
    }


    private void initDate() {
        OnWheelChangedListener changedListener=new OnWheelChangedListener() {
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateDays();
            }
        };

        // With current year Y and default offsets the wheel runs Y-15..Y, so index minOffset is Y
        // itself.
        int mCurYear=Calendar.getInstance().get(Calendar.YEAR);
        year.setViewAdapter(new WheelAdapter(context,mCurYear-minOffset,mCurYear+maxOffset,0));
        year.setCurrentItem(minOffset);
        year.addChangingListener(changedListener);

        // Calendar.MONTH is zero-based, which matches the wheel index of a 1..12 adapter, so no
        // adjustment is needed.
        int mCurMonth=Calendar.getInstance().get(Calendar.MONTH);
        month.setViewAdapter(new WheelAdapter(context,1,12,7));
        month.setCurrentItem(mCurMonth);
        month.addChangingListener(changedListener);

        // The day wheel must be built before today is selected; DATE minus one turns the 1-based
        // day into a wheel index.
        updateDays();
        day.setCurrentItem(Calendar.getInstance().get(Calendar.DATE)-1);
    }

    public String getCurrentDate(){
        // Each part is min plus the selected index, padded to two digits, so month 4 and day 5
        // become 04 and 05 while a four-digit year is unchanged.
        return ((WheelAdapter)year.getViewAdapter()).getSpecifyText(year.getCurrentItem())+"-"+
                ((WheelAdapter)month.getViewAdapter()).getSpecifyText(month.getCurrentItem())+"-"+
                ((WheelAdapter)day.getViewAdapter()).getSpecifyText(day.getCurrentItem());
    }

    private void updateDays() {
        Calendar calendar=Calendar.getInstance();
        // the year wheel starts at (current year - minOffset); day 1 keeps the month from rolling over
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Turns the year wheel index back into a calendar year with the same offset that built the
        // wheel.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-minOffset+year.getCurrentItem());
         calendar.set(Calendar.MONTH, month.getCurrentItem());

        // Length of the chosen month in the chosen year, so February gives 29 in a leap year and
        // 28 otherwise.
        int maxDays=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A fresh adapter is built on every call; its last argument is 0 here because the calendar
        // was pinned to day 1.
        day.setViewAdapter(new WheelAdapter(context, 1, maxDays, calendar.get(Calendar.DATE)-1));

        // Takes the day wheel's index plus one and caps it at maxDays. For example, index 30 (day
        // 31) in a 30-day month gives 30, which is selected as index 29.
        int curDay = Math.min(maxDays, day.getCurrentItem()+1);
        day.setCurrentItem(curDay-1, true);
    }

   /**
    * List-backed adapter that shows each string by its position, using the same item layout as the
    * number wheels.
    */
   public class ArrayAdapter extends AbstractWheelTextAdapter {
        private List<String> data;

         public ArrayAdapter(Context context, List<String> data) {
            super(context, R.layout.dialog_filter_item, AbstractWheelTextAdapter.NO_RESOURCE);
            setItemTextResource(R.id.filter_item_text);
            this.data=data;
        }

        @Override
        public int getItemsCount() {
            return data.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return data.get(index);
        }
    }

    /**
     * Shows the inclusive integer range min..max, one item per value; the constructor always
     * replaces the field defaults.
     */
    class WheelAdapter extends AbstractWheelTextAdapter {
        private int min=2015,max=10,current;

        protected WheelAdapter(Context context, int min, int max, int current) {
            super(context, R.layout.dialog_filter_item, AbstractWheelTextAdapter.NO_RESOURCE);
            setItemTextResource(R.id.filter_item_text);
            this.current=current;
            this.max=max;
            this.min=min;
        }

        public int getItemsCount() {
            // Inclusive count, so 1..12 gives 12 items.
            return max-min+1;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            return super.getItem(index, convertView, parent);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return String.format("%02d",min + index);
        }
        /**
         * Same text as getItemText, but public, so getCurrentDate can read a selected value
         * without going through a view.
         */
        public CharSequence getSpecifyText(int index) {
            return String.format("%02d",min + index);
        }
    }
}
