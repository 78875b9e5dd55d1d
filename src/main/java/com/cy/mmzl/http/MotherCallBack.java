/*
 * Wraps request callbacks for the app, showing an optional progress dialog around a request and
 * reacting to the server's flag. onStart shows the dialog, and onSuccess and onFailure both
 * dismiss it. Before dismissing, success acts on flag "1" (error toast), "9910" (logout and login
 * screen) and "9012" (baby cleared). onFailure toasts a different message depending on whether the
 * network is reachable. Subclasses that override onSuccess or onFailure must call super for the
 * dialog to close.
 */
package com.cy.mmzl.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cy.mmzl.R;
import com.cy.mmzl.activities.LoginActivity;
import com.cy.mmzl.activities.MainActivity;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.activities.MyBabyActivity;
import com.cy.mmzl.utils.BabyUtils;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.listener.FzCallBack;
import com.fz.pop.BaseFzProgressDialog;
import com.fz.pop.FzProgressDialog;
import com.fz.utils.SystemUtils;
import com.fz.utils.ToastUtils;

/**
 * 此项目回调
 */
public abstract class MotherCallBack<T> extends FzCallBack<T> {
    private Context mContext;
    private CharSequence mErrorMsg;
    private BaseFzProgressDialog mProgressDialog;

    /**
     * False unless a constructor asks for a dialog; while false, showDialog returns at once.
     */
    private boolean showDialog = false;

    public MotherCallBack(Context context) {
        this(context, false);
    }

    /**
     * 带有dialog的网络请求，使用默认dialog
     *
     * @param context
     * @param dialog
     */
    public MotherCallBack(Context context, boolean dialog) {
        this.mContext = context;
        showDialog = dialog;
        if (dialog) {
            mProgressDialog = new FzProgressDialog(context);
        }
    }

    /**
     * 带有dialog的网络请求, 使用自定义dialog
     *
     * @param context
     * @param progressDialog
     */
    public MotherCallBack(Context context, BaseFzProgressDialog progressDialog) {
        this.mContext = context;
        showDialog = true;
        // A null dialog leaves mProgressDialog null, so even with showDialog true nothing is
        // shown.
        if (progressDialog != null) {
            mProgressDialog = progressDialog;
        }
    }

    /**
     * 设置错误提示语,若不设置则提示接口返回的信息
     *
     * @param message
     */
    public MotherCallBack configErrorMsg(CharSequence message) {
        // Returns this for chaining. A non-empty message replaces the server's "msg" only in the
        // flag "1" toast.
        this.mErrorMsg = message;
        return this;
    }

    @Override
    public void onSuccess(FzHttpResponse<T> info) {
        if (info.getFlag().equals("1")) {
            if (!TextUtils.isEmpty(mErrorMsg)) {
                ToastUtils.showLongToast(mErrorMsg);
            } else if (!TextUtils.isEmpty(info.getMsg())) {
                ToastUtils.showLongToast(info.getMsg());
            }
        } else if (info.getFlag().equals("9001")) {
        } else if (info.getFlag().equals("9002")) {
        } else if (info.getFlag().equals("9003")) {
        } else if (info.getFlag().equals("9004")) {
        } else if (info.getFlag().equals("9005")) {
        } else if (info.getFlag().equals("9006")) {
        } else if (info.getFlag().equals("9007")) {
        } else if (info.getFlag().equals("9910")) {// 登录过期
            // Any exception in this branch is caught and ignored, for example from the Activity
            // cast on a context that is not an Activity, so later steps may be skipped.
            try {
                MyApplication.getInstance().logout();
                ToastUtils.showLongToast(R.string.login_expiration);
                mContext.startActivity(new Intent(mContext,
                        LoginActivity.class));
                ((Activity) mContext).finish();
                if (MainActivity.instance != null) {
                    MainActivity.instance.finish();
                }
            } catch (Exception e) {

            }
        } else if (info.getFlag().equals("9012")) {// 宝宝被删除
            BabyUtils.clearBabyInfo();
            ToastUtils.showLongToast(R.string.baby_remove);
            mContext.startActivity(new Intent(mContext, MyBabyActivity.class));
        }
        // Runs after every flag branch, including 9910 where the activity was finished.
        showDialog(false);
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        showDialog(false);
        // checkNet decides which of the two failure messages the user sees.
        if (!SystemUtils.checkNet(mContext)) {
            ToastUtils.showLongToast(R.string.error_net);
        } else {
            ToastUtils.showLongToast(R.string.tips_failedload);
        }
    }

    @Override
    public void onStart() {
        showDialog(true);
    }

    private void showDialog(boolean show) {
        if (!showDialog || mContext == null) {
            return;
        }
        if (mProgressDialog != null) {
            if (show) {
                mProgressDialog.showProgress();
            } else {
                mProgressDialog.dismissProgress();
            }
        }
    }

}
