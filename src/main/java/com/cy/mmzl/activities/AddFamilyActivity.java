/*
 * Shows the family members linked to the current baby and routes taps to add or remove screens.
 * initData posts the baby id to the server and marks whether the signed-in mobile number is a main
 * contact. It then takes the first mother and first father entries out of the returned list for
 * the two fixed avatar slots and gives the rest to the list adapter. In onClick, the slot fields
 * and isMainContact set by that response decide whether a tap opens the removal screen, the add
 * screen or a toast. Other screens can reach the live instance through getInstance and call
 * refresh, which resets the slot state before reloading.
 */
package com.cy.mmzl.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.bean.Family;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.cy.mmzl.utils.ImageUtils;
import com.cy.mmzl.view.RoundImage;
import com.fz.adapter.BaseAdapterHelper;
import com.fz.adapter.QuickAdapter;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddFamilyActivity extends MotherActivity {
    @ViewInject(id = R.id.ba)
    private RoundImage mBaImg;
    @ViewInject(id = R.id.ma)
    private RoundImage mMaImg;
    @ViewInject(id = R.id.tab_mather)
    private LinearLayout mMother;
    @ViewInject(id = R.id.tab_father)
    private LinearLayout mFather;
    @ViewInject(id = R.id.grandpa1)
    private LinearLayout mGrandpa1;
    @ViewInject(id = R.id.grandma1)
    private LinearLayout mGrandma1;
    @ViewInject(id = R.id.grandpa2)
    private LinearLayout mGrandpa2;
    @ViewInject(id = R.id.grandma2)
    private LinearLayout mGrandma2;
    @ViewInject(id = R.id.nanny)
    private LinearLayout mNanny;
    @ViewInject(id = R.id.about_others)
    private LinearLayout mAboutOthers;
    @ViewInject(id = R.id.tableRow1)
    private TableRow mTableRow1;
    @ViewInject(id = R.id.scroll)
    private ScrollView mScroll;
    @ViewInject(id = R.id.remark_ma)
    private ImageView mRemarkMa;
    @ViewInject(id = R.id.remark_ba)
    private ImageView mRemarkBa;
    @ViewInject(id = R.id.title)
    private TextView mTitle;
    @ViewInject(id = R.id.listview_added)
    private ListView mDisplay;
    @ViewInject(id = R.id.cacl_firstpointll)
    private LinearLayout mCaclFirstpointll;
    @ViewInject(id = R.id.listview_added)
    private ListView mList;
    private MotherHttpReq mReq;
    private QuickAdapter<Family> mAdapter;
    /**
     * 1 once a member whose relation contains the mother text was found, 2 when none was. It
     * starts at 2 and refresh puts it back, because initData only ever sets it to 1.
     */
    private int maValue = 2;
    private int baValue = 2;
    /**
     * Phone of the mother slot, sent to the removal screen as its "account" extra; empty until a
     * mother entry is found.
     */
    private String maTel = "";
    private String baTel = "";
    /**
     * Set true only when a returned member's account equals the current mobile and that member's
     * main_contact is "1". Nothing in initData sets it back to false; refresh does.
     */
    private boolean isMainContact = false;
    /**
     * 1 if the slot member is a main contact, 2 if not; forwarded as the "mahelp" extra. It is 0
     * until the first load or refresh assigns it.
     */
    private int maHelp;
    private int baHelp;
    /**
     * Set in fzOnCreate and cleared in onDestroy, so getInstance returns the screen only while it
     * exists.
     */
    public static AddFamilyActivity instance;
    private MyApplication application;


    @Override
    protected void fzOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_family);
        mTitle.setText(getTitle());
        mReq = new MotherHttpReq();
        instance = this;
        application = MyApplication.getInstance();
    }

    @Override
    protected void initView() {
        // Each row shows the relation and the phone with a "电话：" (phone) prefix. The photo loads
        // only when its URL is non-empty. The corner badge shows only for a member whose
        // main_contact is "1".
        mAdapter = new QuickAdapter<Family>(this, R.layout.item_add_family) {
            @Override
            protected void convert(BaseAdapterHelper helper, Family item) {
                helper.setText(R.id.add_who, item.getRelation());
                helper.setText(R.id.add_phone, "电话：" + item.getPhone());
                RoundImage mHead = helper.getView(R.id.add_photo);
                String img = item.getPhoto_url();
                if (!TextUtils.isEmpty(img)) {
                    ImageUtils.loadImage(mHead, img);
                }
                if (item.getMain_contact().equals("1")) {
                    helper.getView(R.id.item_corner).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.item_corner).setVisibility(View.GONE);
                }
            }
        };
        mDisplay.setAdapter(mAdapter);
        // A row tap opens the removal screen with that member's account, relation and main-contact
        // value, plus whether the current user is a main contact.
        mDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AddFamilyActivity.this, RemoveRelationshipActivity.class);
                intent.putExtra("account", mAdapter.getItem(position).getAccount());
                intent.putExtra("relation", mAdapter.getItem(position).getRelation());
                intent.putExtra("maincontacter", mAdapter.getItem(position).getMain_contact());
                intent.putExtra("ismain", isMainContact);
                AddFamilyActivity.this.startActivity(intent, false);
            }
        });
    }

    @Override
    protected void initEvent() {
        mTableRow1.setOnClickListener(this);
        mCaclFirstpointll.setOnClickListener(this);
        mMother.setOnClickListener(this);
        mFather.setOnClickListener(this);
        mGrandpa1.setOnClickListener(this);
        mGrandma1.setOnClickListener(this);
        mGrandpa2.setOnClickListener(this);
        mGrandma2.setOnClickListener(this);
        mNanny.setOnClickListener(this);
        mAboutOthers.setOnClickListener(this);
    }

    /**
     * The intent defaults to the add screen. The mother and father tiles replace it with the
     * removal screen when their slot is filled. For example, a main contact with maValue 1 gets
     * the removal screen with ismain true, and a non-main contact with maValue 2 gets a toast
     * instead.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, AddOtherFamilyActivity.class);
        switch (v.getId()) {
            case R.id.tab_mather:
                if (isMainContact) {
                    if (maValue == 1) {
                        Intent maRemoveIntent = new Intent(this, RemoveRelationshipActivity.class);
                        maRemoveIntent.putExtra("account", maTel);
                        maRemoveIntent.putExtra("mahelp", maHelp);
                        maRemoveIntent.putExtra("ismain", true);
                        maRemoveIntent.putExtra("relation", "妈妈");
                        startActivity(maRemoveIntent, false);
                    } else if (maValue == 2) {
                        intent.putExtra("relation", "妈妈");
                        intent.putExtra("mahelp", 0);
                        startActivity(intent, false);
                    }

                } else {

                    if (maValue == 1) {
                        Intent maNotMainIntent = new Intent(this, RemoveRelationshipActivity.class);
                        maNotMainIntent.putExtra("relation", "妈妈");
                        maNotMainIntent.putExtra("account", maTel);
                        maNotMainIntent.putExtra("mahelp", maHelp);
                        maNotMainIntent.putExtra("ismain", false);
                        startActivity(maNotMainIntent, false);
                    } else if (maValue == 2) {
                        ToastUtils.showLongToast(R.string.noma_contact);
                    }

                }
                break;
            case R.id.tab_father:
                if (isMainContact) {
                    if (baValue == 1) {
                        Intent baRemoveIntent = new Intent(this, RemoveRelationshipActivity.class);
                        baRemoveIntent.putExtra("ismain", true);
                        baRemoveIntent.putExtra("relation", "爸爸");
                        baRemoveIntent.putExtra("account", baTel);
                        baRemoveIntent.putExtra("mahelp", baHelp);
                        startActivity(baRemoveIntent, false);
                    } else if (baValue == 2) {
                        intent.putExtra("relation", "爸爸");
                        intent.putExtra("mahelp", 0);
                        startActivity(intent, false);
                    }

                } else {

                    if (baValue == 1) {
                        Intent baNotMainIntent = new Intent(this, RemoveRelationshipActivity.class);
                        baNotMainIntent.putExtra("account", baTel);
                        baNotMainIntent.putExtra("relation", "爸爸");
                        baNotMainIntent.putExtra("ismain", false);
                        baNotMainIntent.putExtra("mahelp", baHelp);
                        startActivity(baNotMainIntent, false);
                    } else if (baValue == 2) {
                        ToastUtils.showLongToast(R.string.noba_contact);
                    }

                }

                break;
            // The grandparent and nanny tiles do not check isMainContact. Each always opens the
            // add screen with its relation preset (paternal grandpa and grandma, maternal grandpa
            // and grandma, nanny) and mahelp 0.
            case R.id.grandpa1:
                intent.putExtra("relation", "爷爷");
                intent.putExtra("mahelp", 0);
                startActivity(intent, false);
                break;
            case R.id.grandma1:
                intent.putExtra("relation", "奶奶");
                intent.putExtra("mahelp", 0);
                startActivity(intent, false);
                break;
            case R.id.grandpa2:
                intent.putExtra("relation", "外公");
                intent.putExtra("mahelp", 0);
                startActivity(intent, false);
                break;
            case R.id.grandma2:
                intent.putExtra("relation", "外婆");
                intent.putExtra("mahelp", 0);
                startActivity(intent, false);
                break;
            case R.id.nanny:
                intent.putExtra("relation", "月嫂");
                intent.putExtra("mahelp", 0);
                startActivity(intent, false);
                break;
            // The "others" tile leaves the relation empty for the user to fill in, and sends
            // mahelp 4 instead of 0.
            case R.id.about_others:
                intent.putExtra("relation", "");
                intent.putExtra("mahelp", 4);
                startActivity(intent, false);
                break;

            // The table row and the first-point layout also have this listener but match no case,
            // so their taps do nothing here.
            default:
                break;
        }
    }

    /**
     * Loads the member list for the current baby. Any response other than flag "0" with a non-null
     * list hides the list view and leaves the slot fields as they were.
     */
    @Override
    protected void initData() {
        super.initData();
        JSONParams params = new JSONParams(true);
        params.put("babyid", MyApplication.getInstance().getCurrentBabyID());
        mReq.post(Config.GETFAMILY, params,
                new MotherCallBack<Family>(this, true) {
                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }

                    @Override
                    public void onSuccess(FzHttpResponse<Family> response) {
                        super.onSuccess(response);
                        if (response.getFlag().equals("0")) {
                            if (response.getDatalist() != null) {
                                List<Family> others = new ArrayList<Family>();
                                List<Family> families = response.getDatalist();
                                // The main-contact check runs over the full list before the mother
                                // and father entries are removed, so it also counts when the
                                // current user is one of them.
                                for (Family item : families) {
                                    if (item.getAccount().equals(application.getCurrentMobile())) {
                                        if (item.getMain_contact().equals("1")) {
                                            isMainContact = true;
                                        }
                                    }
                                }

                                // Removing at i and breaking at once keeps the index valid, and
                                // only the first match is taken. For example, [grandpa, mother,
                                // father] loses the mother at index 1, then the father loop finds
                                // him at index 1, leaving [grandpa] for the adapter.
                                for (int i = 0; i < families.size(); i++) {
                                    Family itemInfo = families.get(i);
                                    // contains rather than equals, so any relation text that
                                    // includes the mother text fills this slot.
                                    if (itemInfo.getRelation().contains("妈妈")) {
                                        maValue = 1;
                                        String imgStr = itemInfo.getPhoto_url();
                                        if (!TextUtils.isEmpty(imgStr)) {
                                            ImageUtils.loadImage(mMaImg, imgStr);
                                        }
                                        maTel = itemInfo.getPhone();
                                        if (itemInfo.getMain_contact().equals("1")) {
                                            mRemarkMa.setVisibility(View.VISIBLE);
                                            maHelp = 1;
                                        } else {
                                            mRemarkMa.setVisibility(View.GONE);
                                            maHelp = 2;
                                        }
                                        // This removes from the list the response returned, so
                                        // that response no longer holds the mother entry
                                        // afterwards.
                                        families.remove(i);
                                        break;
                                    }
                                }

                                for (int i = 0; i < families.size(); i++) {
                                    Family itemInfo = families.get(i);
                                    if (itemInfo.getRelation().contains("爸爸")) {
                                        baValue = 1;
                                        String imgStr = itemInfo.getPhoto_url();
                                        if (!TextUtils.isEmpty(imgStr)) {
                                            ImageUtils.loadImage(mBaImg, imgStr);
                                        }
                                        baTel = itemInfo.getPhone();

                                        if (itemInfo.getMain_contact().equals("1")) {
                                            mRemarkBa.setVisibility(View.VISIBLE);
                                            baHelp = 1;
                                        } else {
                                            mRemarkBa.setVisibility(View.GONE);
                                            baHelp = 2;
                                        }
                                        families.remove(i);
                                        break;
                                    }
                                }

                                // The adapter takes the members left after the two slots are
                                // taken out, none included, so a removed member's row goes too.
                                mAdapter.replaceAll(families);
                                // The list is shown only when at least one member is left; an
                                // empty remainder leaves its visibility unchanged.
                                if (families.size() > 0) {
                                    mDisplay.setVisibility(View.VISIBLE);
                                }

                                // The scroll area is shown to a main contact and hidden from
                                // everyone else.
                                if (isMainContact) {
                                    mScroll.setVisibility(View.VISIBLE);
                                } else {
                                    mScroll.setVisibility(View.GONE);
                                }
                            } else {
                                mDisplay.setVisibility(View.GONE);
                            }
                        } else {
                            mDisplay.setVisibility(View.GONE);
                        }
                    }

                });
    }

    /**
     * Puts every slot field back to its "not found" value before reloading. initData only writes
     * these when a match appears, so without the reset a removed mother or father would keep the
     * old phone and the filled state.
     */
    public void refresh() {
        maValue = 2;
        baValue = 2;
        maTel = "";
        baTel = "";
        isMainContact = false;
        maHelp = 2;
        baHelp = 2;
        initData();
    }

    /**
     * Returns null when no screen is alive, such as before fzOnCreate or after onDestroy, so
     * callers must check before calling refresh.
     */
    public static AddFamilyActivity getInstance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static field stops it from referring to a destroyed screen, and later
        // getInstance calls return null.
        instance = null;
    }

}
