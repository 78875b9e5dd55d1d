/*
 * Hosts four data tabs as child fragments in container2 and shares a screenshot of that area. Tab
 * changes from the widget or from switchF go through switchFragment, which creates each child once
 * and afterwards only hides and shows them. currentTab records the visible child, and the title
 * refresh button uses it to reload only that one. The share button opens a bottom dialog whose
 * icons route through onClick to isAppInstalled, which checks the target app, writes a fresh
 * capture with getPhoto and starts an ACTION_SEND intent carrying its path.
 */
package com.cy.mmzl.fragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.activities.MyBabyActivity;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.base.BaseFragment;
import com.fz.baseview.FzTabWidget;
import com.fz.utils.ToastUtils;
import com.fz.utils.ViewUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class DataFragment extends BaseFragment {

	private DisplayMetrics dm;
	
	/**
	 * Share dialog built by shareDialog; the icon handlers and the return button dismiss it, so
	 * those clicks rely on shareDialog having run first.
	 */
	private AlertDialog alertDialog;


	@ViewInject(id = R.id.widget)
	private FzTabWidget mTabWidget;

	@ViewInject(id = R.id.title_right_tv)
	private TextView mShare;
	@ViewInject(id = R.id.title)
	private TextView mTitle;
	@ViewInject(id = R.id.title_back)
	private TextView mTitleBack;
	@ViewInject(id = R.id.container2)
	private FrameLayout container2;

	private FragmentManager mManager;
	private DataDailyFragment dailyFragment;
	private DataRecordFragment recordFragment;
	private DataCurveFragment curveFragment;
	private DataRankingFragment rankingFragment;
	/**
	 * -1 means no tab yet, so the first switchFragment(0) in initView always adds the daily tab.
	 */
	private int currentTab = -1;

	// 分享截图
	private static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Folder for the shared capture; getPhoto creates it when absent and writes bitName + ".jpg"
	 * into it.
	 */
	private String Load = SDCARD_ROOT + "/dcim/Camera/";

	private String bitName = "imageShare";
	private String LookCode;
	private int shareType = 1;
	
	private IWXAPI api; 
	/* qq分享 */
	public static Tencent mTencent;
	/**
	 * Set in initView and cleared in onDestroy, so getInstance returns null outside that span.
	 */
	public static DataFragment instance;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		return inflater.inflate(R.layout.fragment_data, null);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		
		Drawable drawable = getResources().getDrawable(R.drawable.ic_refresh);
		// setCompoundDrawables uses the drawable's bounds as they are, so they are set here; the
		// share icon uses the WithIntrinsicBounds form, which sets them itself.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mTitleBack.setCompoundDrawables(drawable, null, null, null);
		mShare.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_share,0);
		// This is the manager this fragment itself belongs to, not its child manager; it must be
		// set before switchFragment below.
		mManager = getFragmentManager();
		switchFragment(0);
		mTitleBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
		
		
		instance = this;
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mTabWidget.setTabSelectionListener(new FzTabWidget.OnTabSelectionChanged() {

			@Override
			public void onTabSelectionChanged(int arg0, boolean arg1) {
				// arg0 is the selected tab index and maps to cases 0 to 3 of switchFragment.
				switchFragment(arg0);
			}
		});
	}

	@Override
	public void onResume() {
		// Set on every resume so the title follows the current baby.
		mTitle.setText(MyApplication.getInstance().getCurrentBabyName());
		super.onResume();
	}

	public void switchF(int index) {
		// Without a selected baby the tab is still moved but its fragment is not switched here;
		// the user is sent to MyBabyActivity to pick one.
		if (TextUtils.isEmpty(MyApplication.getInstance().getCurrentBabyID())) {
			ToastUtils.showLongToast("请先选择一个宝宝");
			mTabWidget.setCurrentTab(index);
			startActivity(MyBabyActivity.class, false);
		}else{
			mTabWidget.setCurrentTab(index);
			switchFragment(index);
		}
	}

	private void switchFragment(int index) {
		// Hides are queued on every call but committed only inside the switch. When index equals
		// currentTab nothing is committed and the screen stays; an index outside 0 to 3 still
		// overwrites currentTab without a commit.
		FragmentTransaction transaction = mManager.beginTransaction();
		hideFragments(transaction);
		if (currentTab != index) {
			currentTab = index;
			switch (index) {
			case 0:
				// Each child is created and added once under its tag and later only shown, so it
				// keeps its state between tab visits.
				if (dailyFragment == null) {
					dailyFragment = new DataDailyFragment();
					transaction.add(R.id.container2, dailyFragment, "DAILYY");
				}
				transaction.show(dailyFragment);
				transaction.commit();
				break;
			case 1:
				if (recordFragment == null) {
					recordFragment = new DataRecordFragment();
					transaction.add(R.id.container2, recordFragment, "RECORD");
				}
				transaction.show(recordFragment);
				transaction.commit();
				break;
			case 2:
				if (curveFragment == null) {
					curveFragment = new DataCurveFragment();
					transaction.add(R.id.container2, curveFragment, "CURVE");
				}
				transaction.show(curveFragment);
				transaction.commit();
				break;
			case 3:
				if (rankingFragment == null) {
					rankingFragment = new DataRankingFragment();
					transaction.add(R.id.container2, rankingFragment, "RANKING");
				}
				transaction.show(rankingFragment);
				transaction.commit();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_back:
			// Reloads only the visible child, which exists because switchFragment created it. Each
			// tab has its own entry point, and the ranking tab also gets initView with the clicked
			// title view.
			if (currentTab == 0) {
				dailyFragment.initData();
			}
			if (currentTab == 1) {
				recordFragment.initData();
			}
			if (currentTab == 2) {
				curveFragment.initEvent();
			}
			if (currentTab == 3) {
				rankingFragment.initData();
				rankingFragment.initView(v);
			}
			break;
		case R.id.title_right_tv:
			shareDialog();
			break;
		case R.id.iv_sina:
			// Dialog icons pass a type code and the package to look up; codes 3 and 5 share a
			// package, but isAppInstalled sends them to different activities.
			isAppInstalled("1", "com.sina.weibo");

			break;
		case R.id.iv_qq:
			isAppInstalled("2", "com.tencent.mobileqq");

			break;
		case R.id.iv_weixin:
			isAppInstalled("3", "com.tencent.mm");

			break;
		case R.id.iv_qq_share:
			isAppInstalled("4", "com.qzone");

			break;
		case R.id.iv_friend:
			isAppInstalled("5", "com.tencent.mm");

			break;
		case R.id.tv_return:
			alertDialog.dismiss();
			break;
		default:
			break;
		}
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (dailyFragment != null) {
			transaction.hide(dailyFragment);
		}
		if (recordFragment != null) {
			transaction.hide(recordFragment);
		}
		if (curveFragment != null) {
			transaction.hide(curveFragment);
		}
		if (rankingFragment != null) {
			transaction.hide(rankingFragment);
		}
	}

	/**
	 * 判断要分享到的APP是否被安装
	 * **/
	private boolean isAppInstalled(String type, String packagename) {
		PackageInfo packageInfo = null;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which is mapped to null here.
			packageInfo = getActivity().getPackageManager().getPackageInfo(
					packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if (packageInfo == null) {
			// 没有安装
			ToastUtils.showShortToast("您还没有安装该应用");
			// A missing app only toasts; the dialog stays open so another target can be chosen.
			return false;
		} else {
			// 安装了

			if (type.equals("1")) {
				// Types 1 and 4 limit the intent to a package and let the system pick the
				// activity; types 2, 3 and 5 name the activity outright.
				Intent share = new Intent(Intent.ACTION_SEND);

				share.setPackage("com.sina.weibo");
				share.setType("image/*");
				// Every branch calls getPhoto before building the Uri, so the file is written when
				// the target reads it.
				getPhoto();
				Uri imageUri = Uri.parse(Load+bitName+".jpg");
				share.putExtra(Intent.EXTRA_STREAM, imageUri);

				startActivity(Intent.createChooser(share, "请选择"));
			}
			if (type.equals("2")) {
				Intent i = new Intent();
				ComponentName componentName = new ComponentName(
						"com.tencent.mobileqq",
						"com.tencent.mobileqq.activity.JumpActivity");
				i.setComponent(componentName);
				i.setAction(Intent.ACTION_SEND);
				i.setType("image/*");
				getPhoto();
				Uri imageUri = Uri.parse(Load+bitName+".jpg");
				i.putExtra(Intent.EXTRA_STREAM, imageUri);
				startActivity(Intent.createChooser(i, "请选择"));

			}

			if (type.equals("3")) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				
			     ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");  
		         intent.setComponent(comp);  
				
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("image/*");

				getPhoto();
				
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Load+bitName+".jpg"))); 
		 
				startActivity(intent);
			}
			if (type.equals("4")) {

				Intent share = new Intent(Intent.ACTION_SEND);

				share.setPackage("com.qzone");
				share.setType("image/*");
				getPhoto();
				Uri imageUri = Uri.parse(Load+bitName+".jpg");
				share.putExtra(Intent.EXTRA_STREAM, imageUri);

				startActivity(share);
			}
			if (type.equals("5")) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				
			     ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");  
		         intent.setComponent(comp);  
				
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("image/*");
				getPhoto();
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Load+bitName+".jpg"))); 
				
				startActivity(intent);

			}
			// Reached for any type string after the share activity has been started.
			alertDialog.dismiss();
			return true;
		}
	}

	public void deletePhoto() {
		// Removes the previous capture so getPhoto's existence check lets a new one be written.
		File folder = new File(Load + bitName + ".jpg");
		if (folder.exists()) {
			folder.delete();
		}
	}

	public void getPhoto() {
		// Deleting first and dropping container2's drawing cache make each share carry a new
		// capture.
		deletePhoto();
		container2.destroyDrawingCache();
		bitName = "imageShare";
		File folder = new File(Load);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		File file = new File(Load  + bitName + ".jpg");
		FileOutputStream out = null;
		// Written only when absent, which holds after deletePhoto unless the delete failed.
		if (!file.exists()) {

			try {
				out = new FileOutputStream(file);
				Bitmap captureView = ViewUtils.captureView(container2);

				// Compressed as PNG despite the .jpg name; PNG is lossless, so the quality 70 has
				// no effect.
				captureView.compress(Bitmap.CompressFormat.PNG, 70, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// If the stream failed to open, out is null and flush throws; the catch below
				// absorbs that.
				try {
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}
	}

	public void shareDialog() {
		 // A new dialog replaces the field on each open, so onClick always dismisses the latest
		 // one.
		 alertDialog = new AlertDialog.Builder(getActivity()).create();
		// show() comes before setContentView because the dialog installs its own layout when first
		// shown, which would replace a view set earlier.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_share);
		window.setGravity(Gravity.BOTTOM);
		// Full screen width at the bottom, as tall as its content.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ImageView imageView_sina = (ImageView) window
				.findViewById(R.id.iv_sina);
		ImageView imageView_qq = (ImageView) window.findViewById(R.id.iv_qq);
		ImageView imageView_weixin = (ImageView) window
				.findViewById(R.id.iv_weixin);
		ImageView imageView_qq_share = (ImageView) window
				.findViewById(R.id.iv_qq_share);
		ImageView imageView_friend = (ImageView) window
				.findViewById(R.id.iv_friend);
		TextView remove = (TextView) window.findViewById(R.id.tv_return);

		// All icons report to this fragment's onClick, which branches on their ids.
		imageView_sina.setOnClickListener(this);
		imageView_qq.setOnClickListener(this);
		imageView_weixin.setOnClickListener(this);
		imageView_qq_share.setOnClickListener(this);
		imageView_friend.setOnClickListener(this);
		remove.setOnClickListener(this);
		
		// A missing app shows up only as the logged exception; its icon still takes taps, and
		// isAppInstalled checks again and toasts.
		try {
			PackageInfo packageInfo_sina = null;

			packageInfo_sina = getActivity().getPackageManager()
					.getPackageInfo("com.sina.weibo", 0);
			if (packageInfo_sina == null) {
				// 没有安装
				imageView_sina.isClickable();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		try {
			PackageInfo packageInfo_qq = null;

			packageInfo_qq = getActivity().getPackageManager().getPackageInfo(
					"com.tencent.mobileqq", 0);
			if (packageInfo_qq == null) {
				imageView_qq.isClickable();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		try {
			PackageInfo packageInfo_weixin = null;

			packageInfo_weixin = getActivity().getPackageManager().getPackageInfo(
					"com.tencent.mm", 0);
			if (packageInfo_weixin == null) {
				imageView_weixin.isClickable();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		try {
			PackageInfo packageInfo_qq_share = null;

			packageInfo_qq_share = getActivity().getPackageManager().getPackageInfo(
					"com.qzone", 0);
			if (packageInfo_qq_share == null) {
				imageView_qq_share.isClickable();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static DataFragment getInstance() {
		return instance;
	}
	
	
	public String  convertIconToString(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Lossless PNG, then Base64 with default flags, which break the output into lines; a null
		// bitmap gives an empty string.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bytes = baos.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}
}
