/*
 * Hosts the app's five main screens as fragments in one container and switches between them from a
 * tab bar. Tabs 1 to 4 are blocked until a current baby is chosen, in which case MyBabyActivity is
 * opened instead. On creation it shows the first tab, checks for app updates, listens for the
 * baby-change broadcast, publishes itself through a static instance and asks to turn on Bluetooth
 * LE, then syncs alarms for a logged-in user. A baby change or a new intent drops the data, alert
 * and knowledge fragments so they are rebuilt from scratch, then returns to the first tab.
 */
package com.cy.mmzl.activities;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.cy.mmzl.R;
import com.cy.mmzl.ble.FzBleService;
import com.cy.mmzl.db.AlarmDBHelper;
import com.cy.mmzl.fragment.AlertHomeFragment;
import com.cy.mmzl.fragment.DataFragment;
import com.cy.mmzl.fragment.KnowledgeFragment;
import com.cy.mmzl.fragment.MonitorFragment;
import com.cy.mmzl.fragment.MoreFragment;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.baseview.FzTabWidget;
import com.fz.utils.ToastUtils;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends MotherActivity {
	
	@ViewInject(id = R.id.widget)
	private FzTabWidget mTabWidget;
	/**
	 * Assigned in fzOnCreate before the first switchFragment call, which needs it to begin a
	 * transaction.
	 */
	private FragmentManager mManager;
	
	/**
	 * Cached fragment references. Each switch case refreshes one from the manager by tag, and
	 * hideFragments hides whichever are non-null.
	 */
	private MonitorFragment mMonitorFragment;
	private DataFragment mDataFragment;
	private AlertHomeFragment mAlertFragment;
	private KnowledgeFragment mKnowledgeFragment;
	private MoreFragment mMoreFragment;
	
	/**
	 * Starts at -1 so the first switchFragment(0) is not skipped by its equal-index check.
	 */
	private int currentTab = -1;
	
	private BluetoothAdapter mBluetoothAdapter;
	private static final int REQUEST_ENABLE_BT = 1;
	
	private MyReceiver receiver;
	
	/**
	 * Set in fzOnCreate and cleared in onDestroy, so getInstance returns null before creation and
	 * after destruction.
	 */
	public static MainActivity instance;
	public AlarmManager mAM;
	
	long starttime;
	
	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		// The layout must be set before switchFragment(0), because the transaction adds fragments
		// to R.id.container.
		setContentView(R.layout.activity_main);
		mManager = getSupportFragmentManager();
		switchFragment(0);
		UmengUpdateAgent.setDefault();
		//设定是否仅在wifi下检查更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		//检查更新
		UmengUpdateAgent.update(MainActivity.this);
		
		// Registered here and unregistered in onDestroy; it only reacts to the baby-change action.
		receiver = new MyReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.by.cy.actionbabychange");
		registerReceiver(receiver, mFilter);
		
		instance = this;
		
		mAM = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		initBle();
		
		syncAlarms();
		
	}
	
	@SuppressLint("NewApi")
	private void initBle() {
		// Without BLE support it shows a toast and returns, leaving mBluetoothAdapter null.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "你的设备不支持蓝牙", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// 初始化蓝牙的bluetoothManager和bluetoothAdapter
			final BluetoothManager bluetoothManager = (BluetoothManager) this
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();

			// A missing or disabled adapter triggers the system enable prompt, whose answer comes
			// back to onActivityResult under REQUEST_ENABLE_BT.
			if ((mBluetoothAdapter == null || !mBluetoothAdapter
					.isEnabled())) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		}
	}
	
	/**
	 * Only the pair (REQUEST_ENABLE_BT, RESULT_CANCELED) is ignored. Any other result re-runs
	 * initBle: after the user allows Bluetooth, the adapter is enabled and no new prompt appears.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 用户拒绝打开蓝牙时不再处理
		if(requestCode != REQUEST_ENABLE_BT || resultCode != RESULT_CANCELED){
			initBle();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void syncAlarms(){
		// Runs only for a logged-in user, with a fresh AlarmDBHelper each time.
		if(MyApplication.getInstance().isLogin()){
			AlarmDBHelper mDBHelper = new AlarmDBHelper(this);
			mDBHelper.syncAlarms();
		}
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		// Tab clicks go through switchFragment, so the baby check also applies to taps on the tab
		// bar.
		mTabWidget.setTabSelectionListener(new FzTabWidget.OnTabSelectionChanged() {
			
			@Override
			public void onTabSelectionChanged(int tabIndex, boolean clicked) {
				switchFragment(tabIndex);
			}
		});
		
	}
	
	// 添加判断的切换
	public void switchF(int index){
		if(TextUtils.isEmpty(MyApplication.getInstance().getCurrentBabyID())){
			ToastUtils.showLongToast("请先选择一个宝宝");
			mTabWidget.setCurrentTab(index);
			startActivity(MyBabyActivity.class, false);
		}else{
			mTabWidget.setCurrentTab(index);
			switchFragment(index);
		}
	}
	
	/**
	 * Same as switchF(int), then forwards type to DataFragment.instance, but only after a
	 * successful switch and only if that instance is non-null.
	 */
	public void switchF(int index, int type){
		if(TextUtils.isEmpty(MyApplication.getInstance().getCurrentBabyID())){
			ToastUtils.showLongToast("请先选择一个宝宝");
			mTabWidget.setCurrentTab(index);
			startActivity(MyBabyActivity.class, false);
		}else{
			mTabWidget.setCurrentTab(index);
			switchFragment(index);
			if(DataFragment.instance != null){
				DataFragment.instance.switchF(type);
			}
		}
	}
	
	/**
	 * Selecting the current tab does nothing. Tabs 1 to 4 need a current baby. Without one, the
	 * tab bar goes back to currentTab and currentTab keeps its old value.
	 */
	private void switchFragment(int index) {
		FragmentTransaction mTransaction = mManager.beginTransaction();
		if(currentTab != index){
			if((index == 1 || index == 2 || index == 3 || index == 4) 
					&& TextUtils.isEmpty(MyApplication.getInstance().getCurrentBabyID())){
				ToastUtils.showLongToast("请先选择一个宝宝");
				mTabWidget.setCurrentTab(currentTab);
				startActivity(MyBabyActivity.class, false);		
				return;
			}
			currentTab = index;
			switch (index) {
			case 0:
				// Looking the fragment up by tag first reuses one the manager already holds
				// instead of adding a duplicate under the same tag.
				mMonitorFragment = (MonitorFragment) mManager.findFragmentByTag("MONITOR");
				// Hiding every cached fragment before showing the chosen one keeps exactly one
				// visible.
				hideFragments(mTransaction);
				if(mMonitorFragment == null){
					mMonitorFragment = new MonitorFragment();
					mTransaction.add(R.id.container, mMonitorFragment, "MONITOR");
				}
				mTransaction.show(mMonitorFragment);
				break;
				
			case 1:
				if(TextUtils.isEmpty(MyApplication.getInstance().getCurrentBabyID())){
					ToastUtils.showLongToast("请先选择一个宝宝");
					return;
				}else{
					mDataFragment = (DataFragment) mManager.findFragmentByTag("DATA");
					hideFragments(mTransaction);
					if(mDataFragment == null){
						mDataFragment = new DataFragment();
						mTransaction.add(R.id.container, mDataFragment, "DATA");
					}
					mTransaction.show(mDataFragment);
				}
				break;
				
			case 2:
				mAlertFragment = (AlertHomeFragment) mManager.findFragmentByTag("ALERT");
				hideFragments(mTransaction);
				if(mAlertFragment == null){
					mAlertFragment = new AlertHomeFragment();
					mTransaction.add(R.id.container, mAlertFragment, "ALERT");
				}
				mTransaction.show(mAlertFragment);
				break;
			case 3:
				mKnowledgeFragment = (KnowledgeFragment) mManager.findFragmentByTag("KNOWLEDGE");
				hideFragments(mTransaction);
				if(mKnowledgeFragment == null){
					mKnowledgeFragment = new KnowledgeFragment();
					mTransaction.add(R.id.container, mKnowledgeFragment, "KNOWLEDGE");
				}
				mTransaction.show(mKnowledgeFragment);
				break;
			case 4:
				mMoreFragment = (MoreFragment) mManager.findFragmentByTag("MORE");
				hideFragments(mTransaction);
				if(mMoreFragment == null){
					mMoreFragment = new MoreFragment();
					mTransaction.add(R.id.container, mMoreFragment, "MORE");
				}
				mTransaction.show(mMoreFragment);
				break;
				
			// An unknown index still becomes currentTab and commits an empty transaction. For
			// example, switchFragment(5) sets currentTab to 5, and then no fragment is shown or
			// hidden.
			default:
				break;
			}
			// commitAllowingStateLoss does not throw when the activity state has already been
			// saved.
			mTransaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Only cached references are hidden. A fragment that exists in the manager but is not cached
	 * here stays as it is.
	 */
	private void hideFragments(FragmentTransaction mTransaction){
		if(mMonitorFragment != null)
			mTransaction.hide(mMonitorFragment);
		if(mDataFragment != null)
			mTransaction.hide(mDataFragment);
		if(mKnowledgeFragment != null)
			mTransaction.hide(mKnowledgeFragment);
		if(mAlertFragment != null)
			mTransaction.hide(mAlertFragment);
		if(mMoreFragment != null)
			mTransaction.hide(mMoreFragment);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//有意不调用super，不保存状态
	}

	/**
	 * clearAll is wrapped in try so that a failure there cannot stop the receiver from being
	 * unregistered or instance from being cleared.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			FzBleService.getInstance().clearAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		unregisterReceiver(receiver);
		instance = null;
	}
	
	public static MainActivity getInstance(){
		return instance;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// currentTab is 2 only after case 2 has assigned mAlertFragment, and every path that
			// nulls it also switches to tab 0. The alert fragment consumes Back while shouldBack()
			// is true; otherwise the task goes to the background.
			if(currentTab == 2 && mAlertFragment.shouldBack()){
				mAlertFragment.back();
				return true;
			}else{//将整个应用放到后台
				moveTaskToBack(false);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The monitor and more fragments are kept. If currentTab is already 0, switchFragment(0)
	 * returns early, so the removed fragments are only recreated on the next tap.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(mDataFragment!=null){
			FragmentTransaction mTransaction = mManager.beginTransaction();
			mTransaction.remove(mDataFragment);
			mTransaction.commitAllowingStateLoss();
			mDataFragment = null;
		}
		
		if(mAlertFragment!=null){
			FragmentTransaction mTransaction = mManager.beginTransaction();
			mTransaction.remove(mAlertFragment);
			mTransaction.commitAllowingStateLoss();
			mAlertFragment = null;
		}
		
		if(mKnowledgeFragment!=null){
			FragmentTransaction mTransaction = mManager.beginTransaction();
			mTransaction.remove(mKnowledgeFragment);
			mTransaction.commitAllowingStateLoss();
			mKnowledgeFragment = null;
		}
		
		mTabWidget.setCurrentTab(0);
		switchFragment(0);
	}
	
	
	/**
	 * Runs the same teardown as onNewIntent, then asks MonitorFragment to refresh today's alarm
	 * count when its instance exists.
	 */
	class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.by.cy.actionbabychange")){
				if(mDataFragment!=null){
					FragmentTransaction mTransaction = mManager.beginTransaction();
					mTransaction.remove(mDataFragment);
					mTransaction.commitAllowingStateLoss();
					mDataFragment = null;
				}
				
				if(mAlertFragment!=null){
					FragmentTransaction mTransaction = mManager.beginTransaction();
					mTransaction.remove(mAlertFragment);
					mTransaction.commitAllowingStateLoss();
					mAlertFragment = null;
				}
				
				if(mKnowledgeFragment!=null){
					FragmentTransaction mTransaction = mManager.beginTransaction();
					mTransaction.remove(mKnowledgeFragment);
					mTransaction.commitAllowingStateLoss();
					mKnowledgeFragment = null;
				}
				
				mTabWidget.setCurrentTab(0);
				switchFragment(0);
				
				if(MonitorFragment.getInstance()!=null){
					MonitorFragment.getInstance().setTodayAlarmCount();
				}
			}
		}
	}
}
