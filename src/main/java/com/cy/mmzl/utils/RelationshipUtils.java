/*
 * Fills a single wheel with a fixed list of family and caregiver relationship labels and reads the
 * selected label back. The outer field and the adapter hold the same List object, so a wheel index
 * maps straight to a position in data.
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

import java.util.ArrayList;
import java.util.List;

public class RelationshipUtils {
    private Context context;
    private WheelVerticalView shipWheelView;
    /**
     * Filled once in initWheelView; its order defines the order of the wheel items.
     */
    private List<String> data=new ArrayList<String>();
    public RelationshipUtils(Context context, WheelVerticalView ship) {
        this.context=context;
        this.shipWheelView=ship;
        initWheelView();
    }
    private void initWheelView() {
        // Registered on the wheel, but its body is empty, so a change triggers no work and the
        // selection is only read on request.
        OnWheelChangedListener changedListener=new OnWheelChangedListener() {
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

            }
        };

    // 27 labels in wheel order, from mother at index 0 to the catch-all "other" at index 26.
    data.add("妈妈");
    data.add("爸爸");
    data.add("奶奶");
    data.add("姥姥");
    data.add("爷爷");
    data.add("外公");
    data.add("外婆");
    data.add("姥爷");
    data.add("小姨");
    data.add("舅妈");
    data.add("姨妈");
    data.add("姑姑");
    data.add("干妈");
    data.add("伯母");
    data.add("姑妈");
    data.add("婶婶");
    data.add("阿姨");
    data.add("姑父");
    data.add("干爸");
    data.add("叔叔");
    data.add("姨父");
    data.add("舅舅");
    data.add("伯父");
    data.add("姐姐");
    data.add("哥哥");
    data.add("月嫂");
    data.add("其他");
    // The adapter receives the same list reference, not a copy.
    shipWheelView.setViewAdapter(new WheelAdapter(context,data));
    shipWheelView.addChangingListener(changedListener);
    }
    /**
     * Looks up the label at the wheel's selected index; getRelationship returns exactly the same
     * value.
     */
    public String getCurrentRelationship(){
        return data.get(shipWheelView.getCurrentItem());
    }

    public String getRelationship() {
        return data.get(shipWheelView.getCurrentItem());
    }


    /**
     * Shows data.get(index) for each row in the filter-item layout, with the item count equal to
     * the list size.
     */
    public class WheelAdapter extends AbstractWheelTextAdapter{
        private List<String> data;
        protected WheelAdapter(Context context,List<String> data) {
            super(context, R.layout.dialog_filter_item, AbstractWheelTextAdapter.NO_RESOURCE);
            setItemTextResource(R.id.filter_item_text);
            this.data=data;
        }

        @Override
        public int getItemsCount() {
            return data.size();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            return view;
        }


        @Override
        protected CharSequence getItemText(int index) {
            return data.get(index);
        }
        /**
         * Public form of getItemText for reading a label by index from outside the adapter.
         */
        public CharSequence getSpecifyText(int index) {
            return data.get(index);
        }

    }
}
