/*
 * Builds the "more" tab screen, where each injected view opens another screen when tapped. A
 * single click handler dispatches on the view id. Most rows start an activity directly, and some
 * pass an integer "type" extra. Three rows first ask the server for a page address: goWebView
 * posts the current session to an address chosen by an index, and on a "0" flag opens the mall
 * screen or the web view screen with the returned address. The fields url and type are shared
 * between the click handler and that request's callback.
 */
package com.cy.mmzl.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.activities.AddFamilyActivity;
import com.cy.mmzl.activities.BabyInfoActivity;
import com.cy.mmzl.activities.BindAccountActivity;
import com.cy.mmzl.activities.CollectionActivity;
import com.cy.mmzl.activities.FeedBackActivity;
import com.cy.mmzl.activities.MallActivity;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.activities.PwdFinishActivity;
import com.cy.mmzl.activities.SettingActivity;
import com.cy.mmzl.activities.UserInfoActivity;
import com.cy.mmzl.activities.WebViewActivity;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.base.BaseFragment;
import com.fz.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 更多详情 类描述
 */

public class MoreFragment extends BaseFragment {

    /**
     * Each injected field is filled from the view with the given id. initView and initEvent use
     * these fields without null checks, so every id must exist in fragment_much_more.
     */
    @ViewInject(id = R.id.add_baby)
    private ImageView mAddBaby;
    @ViewInject(id = R.id.add_family)
    private ImageView mAddFamily;
    @ViewInject(id = R.id.title_back)
    private TextView mBack;
    @ViewInject(id = R.id.cacl_firstpointll)
    private LinearLayout mCaclFirstpointll;
    @ViewInject(id = R.id.feed_back)
    private LinearLayout mFeedBack;
    @ViewInject(id = R.id.other_account)
    private LinearLayout mOtherAccount;
    @ViewInject(id = R.id.more_setting)
    private LinearLayout mSetting;
    @ViewInject(id = R.id.tab1_info)
    private LinearLayout mTab1Info;
    @ViewInject(id = R.id.tab_activity)
    private LinearLayout mTabActivity;
    @ViewInject(id = R.id.tab_favorite)
    private LinearLayout mTabFavorite;
    @ViewInject(id = R.id.tab_jifen)
    private LinearLayout mTabJifen;
    @ViewInject(id = R.id.tab_pwd)
    private LinearLayout mTabPwd;
    @ViewInject(id = R.id.tab_store)
    private LinearLayout mTabStore;
    @ViewInject(id = R.id.tableRow1)
    private TableRow mTableRow1;
    @ViewInject(id = R.id.title)
    private TextView mTitle;

    /**
     * Request address set by goWebView; for an index other than 1 to 3 the previous value is kept.
     */
    private String url;

    /**
     * Set to 1, 2 or 3 by the tapped row and sent as the "type" extra by goWebView's success
     * callback, which reads this field rather than its own index.
     */
    private int type;

    @Override
    protected View inflaterView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
        return arg0.inflate(R.layout.fragment_much_more, null);
    }

    @Override
    protected void initEvent() {
        // Every view registers the fragment itself, so all taps go through onClick; a new row
        // needs a field, a line here and a case there.
        mAddFamily.setOnClickListener(this);
        mAddBaby.setOnClickListener(this);
        mTableRow1.setOnClickListener(this);
        mCaclFirstpointll.setOnClickListener(this);
        mTab1Info.setOnClickListener(this);
        mTabPwd.setOnClickListener(this);
        mTabJifen.setOnClickListener(this);
        mOtherAccount.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mFeedBack.setOnClickListener(this);
        mTabFavorite.setOnClickListener(this);
        mTabStore.setOnClickListener(this);
        mTabActivity.setOnClickListener(this);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mTitle.setText("更多");
        mBack.setVisibility(View.GONE);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_family:
                // With no current baby ID (null or empty), the user is sent to create a baby
                // before adding family. The ID is held by MyApplication and is set or cleared
                // through BabyUtils.
                if (TextUtils.isEmpty(MyApplication.getInstance()
                        .getCurrentBabyID())) {
                    startActivity(BabyInfoActivity.class, false);
                } else {
                    Intent apply = new Intent(getActivity(),
                            AddFamilyActivity.class);
                    startActivity(apply, false);
                }
                break;
            case R.id.add_baby:
                Intent add = new Intent(getActivity(), BabyInfoActivity.class);
                add.putExtra("type", 2);
                startActivity(add, false);
                break;
            case R.id.tab1_info:
                startActivity(UserInfoActivity.class, false);
                break;
            case R.id.tab_pwd:
                Intent passwordintent = new Intent(getActivity(),PwdFinishActivity.class);
                passwordintent.putExtra("type", 2);
                startActivity(passwordintent, false);
                break;
            case R.id.tab_jifen:
                // The type field is assigned after the request is issued; the success callback
                // sees the field's value at the time it runs.
                goWebView(1);
                type = 1;
                break;
            case R.id.other_account:
                startActivity(BindAccountActivity.class, false);
                break;
            case R.id.more_setting:
                startActivity(SettingActivity.class, false);
                break;
            case R.id.feed_back:
                startActivity(FeedBackActivity.class, false);
                break;
            case R.id.tab_favorite:
                startActivity(CollectionActivity.class, false);
                break;
            case R.id.tab_store:
                goWebView(2);
                type = 2;
                break;
            case R.id.tab_activity:
                goWebView(3);
                type = 3;
                break;
        }
    }

    /**
     * Indexes 1, 2 and 3 pick the score, shop and activity addresses from Config; index 2 also
     * makes the result open MallActivity instead of WebViewActivity.
     */
    private void goWebView(final int index) {
        switch (index) {
            case 1:
                url = Config.SCORE;
                break;
            case 2:
                url = Config.SHOP;
                break;
            case 3:
                url = Config.ACTIVITY;
                break;

            default:
                break;
        }
        JSONParams getParams = new JSONParams();
        getParams.put("session", MyApplication.getInstance().getCurrentSession());
        new MotherHttpReq().post(url, getParams,
                new MotherCallBack<String>(getActivity(), true) {
                    @Override
                    public void onSuccess(FzHttpResponse<String> info) {
                        // Base handling runs first: it shows flag "1" toasts, handles flags "9910"
                        // and "9012" and dismisses the dialog. After that, this method parses the
                        // raw body itself.
                        super.onSuccess(info);
                        try {
                            JSONObject object = new JSONObject(
                                    info.getResponseString());
                            // Expected body is {"flag":"0","data":{"url":...}}; any other flag
                            // shows the "msg" text as a toast when it is not empty.
                            if (object.getString("flag").equals("0")) {
                                JSONObject jsonObject = object
                                        .getJSONObject("data");
                                // This local url shadows the field: it is the address returned by
                                // the server, not the request address.
                                String url = jsonObject.getString("url");
                                Intent intent = null;
                                if (index == 2) {
                                    intent = new Intent(getActivity(),
                                            MallActivity.class);
                                } else {
                                    intent = new Intent(getActivity(),
                                            WebViewActivity.class);
                                }
                                intent.putExtra("url", url);
                                intent.putExtra("type", type);
                                startActivity(intent, false);
                            } else {
                                String msg = object.getString("msg");
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.showLongToast(msg);
                                }
                            }
                        } catch (Exception e) {
                            // A body that is not JSON, or one missing a key, throws from the
                            // constructor or getString and ends here, so nothing opens and only a
                            // stack trace is printed.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
    }

}
