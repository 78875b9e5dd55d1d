/*
 * Shows nine question strings in a ListView where tapping a row toggles that row's answer panel
 * and fills in the answer text. fzOnCreate sets the layout and creates the empty mList. initEvent
 * builds mAdapter and attaches it to the ListView. initData then fills mList and hands it to the
 * adapter, so initData depends on initEvent having run first. The click handler reads mList to
 * decide which answer belongs to the tapped question.
 */
package com.cy.mmzl.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.fz.adapter.BaseAdapterHelper;
import com.fz.adapter.QuickAdapter;
import com.fz.afinal.annotation.view.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class OftenQuestionsActivity extends MotherActivity {

    @ViewInject(id = R.id.title)
    private TextView mTitleName;
    @ViewInject(id = R.id.listview_home)
    private ListView mDisplay;
    
    private QuickAdapter<String> mAdapter;
    /**
     * Question strings in display order; a question's index here selects its answer string, so
     * question1 pairs with answer1 and so on.
     */
    private List<String> mList;
    
    @Override
    protected void fzOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_withrefresh);
        mTitleName.setText(getTitle());
        mList = new ArrayList<String>();
    }

    @Override
    protected void initEvent() { 
        super.initEvent();
        mAdapter = new QuickAdapter<String>(this, R.layout.item_question) {

            @Override
            protected void convert(BaseAdapterHelper helper, final String item) {
                helper.setText(R.id.question_title, item);
                // Fetched at bind time so the click listener writes the answer into this row's own
                // text view.
                final TextView content = helper.getView(R.id.question_answer);
                helper.setOnClickListener(R.id.layout_item, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only GONE and VISIBLE are handled: a hidden panel is shown and filled, a
                        // shown one is hidden, and an INVISIBLE panel is left as it is.
                        if(helper.getView(R.id.item_answer).getVisibility() == View.GONE) {
                            helper.getView(R.id.item_answer).setVisibility(View.VISIBLE);
                            // The tapped text is compared with entries 0 to 8 in turn, so tapping
                            // the third question matches mList.get(2) and shows answer3; with
                            // duplicate texts the earliest index wins, and an unmatched item keeps
                            // its previous text.
                            if(item.equals(mList.get(0))) {
                                content.setText(R.string.answer1);
                            } else if(item.equals(mList.get(1))) {
                                content.setText(R.string.answer2);
                            } else if(item.equals(mList.get(2))) {
                                content.setText(R.string.answer3);
                            } else if(item.equals(mList.get(3))) {
                                content.setText(R.string.answer4);
                            } else if(item.equals(mList.get(4))) {
                                content.setText(R.string.answer5);
                            } else if(item.equals(mList.get(5))) {
                                content.setText(R.string.answer6);
                            } else if(item.equals(mList.get(6))) {
                                content.setText(R.string.answer7);
                            } else if(item.equals(mList.get(7))) {
                                content.setText(R.string.answer8);
                            } else if(item.equals(mList.get(8))) {
                                content.setText(R.string.answer9);
                            }
                        } else if(helper.getView(R.id.item_answer).getVisibility() == View.VISIBLE) {
                            helper.getView(R.id.item_answer).setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        mDisplay.setAdapter(mAdapter); 
    }
    
    @Override
    protected void initData() { 
        super.initData();
        // The order of these additions fixes which answer string each question receives.
        mList.add(getString(R.string.question1));
        mList.add(getString(R.string.question2));
        mList.add(getString(R.string.question3));
        mList.add(getString(R.string.question4));
        mList.add(getString(R.string.question5));
        mList.add(getString(R.string.question6));
        mList.add(getString(R.string.question7));
        mList.add(getString(R.string.question8));
        mList.add(getString(R.string.question9));
        mAdapter.replaceAll(mList);
    }
 
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState); 
    }
}
