/*
 * Settings screen that loads the stored notification, ring and sensitivity preferences into the
 * widgets on each resume and writes every change straight back to the application object. It also
 * sends sensitivity and factory-reset command frames over BLE to the monitored devices. It
 * compares the current alarm device's firmware version with the one held by UpdateUtils, reading
 * the device version through the GATT receiver when it is not yet known. It then drives a firmware
 * download whose progress and errors arrive through the local DFU receiver. Both receivers are
 * registered in fzOnCreate and removed in onDestroy, and the SN and address captured at creation
 * tie the version reads and update bookkeeping to one device.
 */
package com.cy.mmzl.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.bean.Ring;
import com.cy.mmzl.bean.ble.MonitorBaby;
import com.cy.mmzl.bean.ble.PeeAlarmDevice;
import com.cy.mmzl.ble.BleBCData;
import com.cy.mmzl.ble.BleConstants;
import com.cy.mmzl.ble.BleDeviceInfo;
import com.cy.mmzl.ble.FzBleService;
import com.cy.mmzl.firmware.DfuService;
import com.cy.mmzl.fragment.MonitorFragment;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.cy.mmzl.utils.UpdateUtils;
import com.cy.mmzl.view.MotherDialog;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.baseview.FzButton;
import com.fz.baseview.switchbutton.SwitchButton;
import com.fz.pop.FzDialog;
import com.fz.pop.FzProgressDialog;
import com.fz.utils.SystemUtils;
import com.fz.utils.ToastUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.List;

import org.json.JSONObject;

public class SettingActivity extends MotherActivity {

	@ViewInject(id = R.id.title)
	private TextView mTitle;
	@ViewInject(id = R.id.msg_default)
	private SwitchButton mMsgDefault;
	@ViewInject(id = R.id.music_default)
	private SwitchButton mMusicDefault;
	@ViewInject(id = R.id.shake_default)
	private SwitchButton mShakeDefault;
	@ViewInject(id = R.id.sensitivity)
	private TextView mSensitivity;
	@ViewInject(id = R.id.seekbar)
	private SeekBar mSeekbar;
	@ViewInject(id = R.id.sens_desc)
	private TextView mSens;
	@ViewInject(click = "onClick", id = R.id.ring_name)
	private TextView mRingName;
	@ViewInject(id = R.id.layout_questions)
	private RelativeLayout mLayoutQuestions;
	@ViewInject(id = R.id.layout_help)
	private RelativeLayout mLayoutHelp;
	@ViewInject(id = R.id.protect_default)
	private SwitchButton mProtectDefault;
	@ViewInject(id = R.id.login_out)
	private FzButton mLogout;
	@ViewInject(click = "onClick", id = R.id.layout_reset)
	private RelativeLayout mReset;
	@ViewInject(click = "onClick", id = R.id.layout_deviceversion)
	private LinearLayout mDeviceVersionll;
	@ViewInject(id = R.id.setting_deviceversion)
	private TextView mDeviceVersion;
	@ViewInject(id = R.id.layout_version)
	private LinearLayout mLayoutVersion;
	@ViewInject(id = R.id.new_version)
	private TextView mNewVersion;
	private FzProgressDialog mProgressDialog;
	/**
	 * Stays null when no alarm device was current in fzOnCreate, which makes checkVersion do
	 * nothing and the GATT receiver ignore every read.
	 */
	private String currentAddress;
	/**
	 * Starts as an empty string when there is no current device, so the startsWith calls in the
	 * download callback and receivers still have a string to test.
	 */
	private String currentSn;

	/**
	 * Built on the first initDialog call together with mMessage, mProgressMessage and mDialogView,
	 * and reused by every later firmware update.
	 */
	private MotherDialog mUpdateDialog;
	private TextView mMessage;
	private TextView mProgressMessage;
	private FzProgressDialog mDialog;
	private LinearLayout mDialogView;

	// 选择铃声
	private static final int REQUEST_SELECTRING = 11;
	private MyApplication application;
	private UpdateUtils updateUtils;
	private boolean isFirst = true;
	/**
	 * Sensitivity level shown by setSensDesc; initSetting seeds it from the stored value, and the
	 * seek bar then sets it to 10, 8 or 5.
	 */
	private int mCurrentSens;

	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		mTitle.setText(getTitle());
		application = MyApplication.getInstance();

		// 注册广播，用来获取设备版本信息
		final IntentFilter filter = makeGattUpdateIntentFilter();
		registerReceiver(mGattUpdateReceiver, filter);
		// DFU broadcasts are app-local, so they need this separate registration from the
		// system-wide GATT receiver above; onDestroy removes both.
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.registerReceiver(mDfuUpdateReceiver,
				makeDfuUpdateIntentFilter());

		// 初始化更新控制类
		if (updateUtils == null) {
			updateUtils = new UpdateUtils(this);
		}

		// SN and address are captured once here, so if the current device changes while this
		// screen is open, later version reads and update steps still use these values.
		PeeAlarmDevice peeAlarmDevice = MonitorFragment.getInstance()
				.getCurrentPeeAlarmDevice();
		currentSn = "";
		if (peeAlarmDevice != null) {
			currentSn = peeAlarmDevice.getDevSN();
			currentAddress = peeAlarmDevice.getDevAddr();
		}

		// 版本检查
		checkVersion();

		mProgressDialog = new FzProgressDialog(this);
	}

	@Override
	protected void initView() {
		mNewVersion.setText("v" + SystemUtils.getAppVersion(this));
	}

	/**
	 * Runs from onResume, so values changed elsewhere, such as a ring picked in
	 * SelectRingActivity, are read again each time the screen returns.
	 */
	private void initSetting() {
		mCurrentSens = MyApplication.getInstance().getSensitivity();
		mSeekbar.setProgress(application.getSensitivityProgress());
		mMsgDefault.setChecked(application.isIsMsgNotice());
		mMusicDefault.setChecked(application.isIsMusicNotice());
		mShakeDefault.setChecked(application.isIsShakeNotice());
		mProtectDefault.setChecked(application.isIsProtectNotice());
		// The label is rebuilt from the stored index rather than kept from the last pick.
		mRingName.setText(Ring.getNameById(application.getMusicIndex()));
	}

	@Override
	protected void initEvent() {
		mLogout.setOnClickListener(this);
		mSensitivity.setOnClickListener(this);
		mSeekbar.setOnClickListener(this);

		// Each switch writes through at once; the screen has no save step.
		mMsgDefault
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							application.setIsMsgNotice(true);
						} else {
							application.setIsMsgNotice(false);
						}
					}
				});
		mProtectDefault
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isFirst = false;
						if (isChecked) {
							// The warning shows only when the stored flag is still off, so turning
							// on a switch whose flag is already true, as initSetting does when
							// restoring it, gives no dialog.
							if (!MyApplication.getInstance().isIsProtectNotice()) {
								final MotherDialog dialog = new MotherDialog(
										SettingActivity.this);
								dialog.setMotherTitle("警告");
								dialog.setMessage("防丢通知开启后，当手机与硬件的距离超过10米，手机会发出刺耳的声音警报！");
								dialog.setPositiveGone();
								dialog.setNegative("我知道了");
								dialog.setDialogOnClickListener(new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface,
											int which) {
										dialog.dismiss();
									}
								});
								dialog.show();
							}
							// The dialog does not block, so the flag is stored while the warning
							// is still on screen.
							application.setIsProtectNotice(true);
						} else {
							application.setIsProtectNotice(false);
						}
					}
				});
		mMusicDefault
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							application.setIsMusicNotice(true);
						} else {
							application.setIsMusicNotice(false);
						}
					}
				});
		mShakeDefault
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							application.setIsShakeNotice(true);
						} else {
							application.setIsShakeNotice(false);
						}
					}
				});

		mLayoutQuestions.setOnClickListener(this);
		mLayoutHelp.setOnClickListener(this);
		mLayoutVersion.setOnClickListener(this);
		mNewVersion.setOnClickListener(this);

		updateUtils.setUpdaListener(new UpdateUtils.updateListener() {

			@Override
			public void onVersionGet(int code, String message, String data) {

			}

			@Override
			public void onUpdateFailed(int reason) {
				ToastUtils.showLongToast("获取更新失败");
				if (mUpdateDialog != null) {
					mUpdateDialog.dismiss();
				}
			}

			@Override
			public void onDownloadSuccess() {
				// A retry started by the DFU error handler reuses the same message text, so the
				// upgrade line is appended only on the first attempt; adding it again would repeat
				// the line.
				if (mMessage != null && retry == 0) {
					mMessage.setText(mMessage.getText().toString() + "\n"
							+ "固件升级中...");
				}
				// After the download, a device whose SN starts with "B" is marked disconnected and
				// written back through updateMonitorBaby.
				if (MonitorFragment.getInstance() != null
						&& FzBleService.getInstance() != null) {
					MonitorBaby baby = MonitorFragment.getInstance()
							.getMonitorBabyBySN(currentSn);
					if (baby != null && currentSn.startsWith("B")) {
						PeeAlarmDevice device = baby.getPeeAlarmDevice();
						device.setConnected(false);
						baby.setPeeAlarmDevice(device);
						MonitorFragment.getInstance().updateMonitorBaby(
								baby);
					}
				}
			}
		});

		mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Stores the snapped progress (0, 50 or 100) and then sends the stored sensitivity
				// to every device.
				application.setSensitivity(seekBar.getProgress());
				setSensitivity();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Snaps to three stops: a drag released at 40 falls in the 33 to 65 band, sets
				// level 8 and jumps to 50; 70 gives level 5 at 100; 10 gives level 10 at 0. Each
				// stop lies inside its own band, so a nested callback fired by setProgress picks
				// the same level again.
				if (progress < 33) {
					mCurrentSens = 10;
					seekBar.setProgress(0);
				} else if (progress < 66) {
					mCurrentSens = 8;
					seekBar.setProgress(50);
				} else {
					mCurrentSens = 5;
					seekBar.setProgress(100);
				}
				setSensDesc();
			}
		});

	}

	/**
	 * Sends the stored sensitivity to each monitored device with a non-empty SN; while the BLE
	 * service is missing or disabled, no frame is sent to any of them.
	 */
	public void setSensitivity() {
		int sensitivity = MyApplication.getInstance().getSensitivity();
		List<String> allDevice = MonitorFragment.getInstance()
				.getAllMonitorDeviceSN();
		if (allDevice != null) {
			for (String sn : allDevice) {
				if (!TextUtils.isEmpty(sn)
						&& FzBleService.getInstance() != null
						&& FzBleService.getInstance().isBleEnable()) {

					// 指令帧：0xFF，命令 4（灵敏度），参数
					byte[] command = new byte[9];
					command[0] = -1;
					command[1] = 4;
					// The cast keeps only the low 8 bits of the stored value.
					command[2] = (byte) sensitivity;
					// The address is looked up by SN for each device, so the write goes to that
					// device's connection.
					FzBleService.getInstance()
							.writeCharacteristic(
									FzBleService.getInstance()
											.getAddrBySN(sn),
									command);
				}
			}
		}
	}

	/**
	 * Targets only the current alarm device, looked up again at call time instead of using
	 * currentSn; with no BLE service or no current device, nothing is sent.
	 */
	public void resetDev() {
		if (FzBleService.getInstance() != null) {
			PeeAlarmDevice deviceInfo = MonitorFragment.getInstance()
					.getCurrentPeeAlarmDevice();
			if (deviceInfo != null) {
				// 指令帧：0xFF，命令 8（恢复出厂设置）
				byte[] command = new byte[9];
				command[0] = -1;
				command[1] = 8;
				FzBleService.getInstance().writeCharacteristic(
						FzBleService.getInstance().getAddrBySN(
								deviceInfo.getDevSN()),
						command);
			}
		}
	}

	/**
	 * Any level other than 5, 8 or 10 leaves the label as it was.
	 */
	private void setSensDesc() {
		switch (mCurrentSens) {
		case 5:
			mSens.setText("强");
			break;
		case 8:
			mSens.setText("中");
			break;
		case 10:
			mSens.setText("弱");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_default:
			mMsgDefault.isChecked();
			break;
		case R.id.ring_name:
			Intent intent = new Intent(SettingActivity.this,
					SelectRingActivity.class);
			intent.putExtra("TYPE", 0);
			intent.putExtra("RING", application.getMusicIndex());
			startActivityForResult(intent, REQUEST_SELECTRING);
			break;
		case R.id.layout_questions:
			startActivity(OftenQuestionsActivity.class, false);
			break;
		case R.id.layout_help:
			startActivity(HelpActivity.class, false);
			break;
		case R.id.layout_deviceversion:
			checkDeviceUpdate();
			break;
		case R.id.layout_version:
		case R.id.new_version:
			checkApkVersion();
			break;
		case R.id.layout_reset:
			// Factory reset wipes the device data, so it goes through a confirmation dialog first.
			final MotherDialog dialog = new MotherDialog(this);
			dialog.setMotherTitle("操作");
			dialog.setMessage("恢复出厂设置后，设备中的数据将被清零！");
			dialog.setDialogOnClickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button sends the reset frame; any button closes the
					// dialog.
					if (which == DialogInterface.BUTTON_POSITIVE) {
						resetDev();
					}
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.login_out:
			loginOut();
			break;
		}
	}

	/**
	 * The local logout steps run right after the request is posted, not in its callback, so they
	 * happen whether or not the server call succeeds.
	 */
	private void loginOut() {
		FzDialog dialog = new FzDialog(this, "确定退出登录吗？",
				new FzDialog.OnButtonClickListener() {

					@Override
					public void onCommitClick(String str) {
						JSONParams params = new JSONParams();
						params.put("session", MyApplication.getInstance()
								.getCurrentSession());
						new MotherHttpReq().post(
								Config.LOGINOUT,
								params,
								new MotherCallBack<String>(SettingActivity.this,
										true) {
									@Override
									public void onSuccess(
											FzHttpResponse<String> t) {
										super.onSuccess(t);
										try {
											JSONObject object = new JSONObject(
													t.getResponseString());
											object.getString("flag").equals("0");
										} catch (Exception e) {
											e.printStackTrace();
										}

									}

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										super.onFailure(t, errorNo, strMsg);
									}
								});

						// Order: application state is cleared, the main screen is closed and BLE
						// connections are dropped before the login screen opens with type 1.
						application.logout();
						if (MainActivity.getInstance() != null) {
							MainActivity.getInstance().finish();
						}
						// Any exception from clearAll is swallowed so the login screen still
						// opens.
						try {
							if (FzBleService.getInstance() != null) {
								FzBleService.getInstance().clearAll();
							}
						} catch (Exception ex) {

						}
						Intent intent = new Intent(SettingActivity.this,
								LoginActivity.class);
						intent.putExtra("type", 1);
						SettingActivity.this.startActivity(intent, true);
					}

					@Override
					public void onCancleClick() {

					}
				});
		dialog.show();
	}

	/**
	 * A new progress dialog is made for each check and closed in the listener, whatever status
	 * comes back.
	 */
	private void checkApkVersion() {
		mDialog = new FzProgressDialog(this);
		mDialog.showProgress();
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.forceUpdate(this);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				mDialog.dismissProgress();
				// Statuses other than 1 and 3 only close the progress dialog here.
				switch (updateStatus) {
				case 1: // has no update
					ToastUtils.showLongToast("已是最新版本");
					break;
				case 3: // time out
					ToastUtils.showLongToast("检查更新超时");
					break;
				}
			}
		});
	}

	/**
	 * 检查版本
	 */
	private void checkVersion() {
		// Runs once from fzOnCreate: it asks UpdateUtils for the newest firmware for this address,
		// shows the cached device version when it is not -1, and requests a characteristic read if
		// the BLE service has discovered services for the address; the reply reaches
		// mGattUpdateReceiver.
		if (!TextUtils.isEmpty(currentAddress)) {
			updateUtils.checkDeviceVersion(currentAddress);

			PeeAlarmDevice peeAlarmDevice = MonitorFragment.getInstance()
					.getCurrentPeeAlarmDevice();
			if (peeAlarmDevice != null) {
				if (peeAlarmDevice.getDevVersion() != -1) {
					mDeviceVersion.setText("v" + peeAlarmDevice.getDevVersion());
				}
				FzBleService fzBleService=FzBleService.getInstance();
				BleDeviceInfo bleDeviceInfo=fzBleService==null?null:fzBleService.getBleDeviceInfoByAddr(currentAddress);
				if(bleDeviceInfo!=null&&bleDeviceInfo.getService()!=null){
					FzBleService.getInstance().readCharacteristic(currentAddress);
				}
			}
		}
	}

	/**
	 * 检查设备固件升级
	 */
	private void checkDeviceUpdate() {
		PeeAlarmDevice peeAlarmDevice = MonitorFragment.getInstance()
				.getCurrentPeeAlarmDevice();
		// Null while the monitor holds no device for the current baby (or no current baby).
		if (peeAlarmDevice == null) {
			return;
		}
		// -1 marks a version not yet known: an unknown device version starts a read, and an
		// unknown newest version starts a fetch. For example, device 3 and newest 5 offer v5 in a
		// dialog; device 5 and newest 5 show the already-newest toast.
		if (peeAlarmDevice.getDevVersion() != -1) {
			if (UpdateUtils.currentVersion != -1) {
				if (peeAlarmDevice.getDevVersion() < UpdateUtils.currentVersion) {
					final MotherDialog updateDialog = new MotherDialog(
							SettingActivity.this);
					updateDialog
							.setMotherTitle("检查到更新")
							.setMessage(
									"发现新固件版本v" + UpdateUtils.currentVersion
											+ "，是否更新？")
							.setDialogOnClickListener(new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the positive button starts the update; the dialog
									// closes on any button.
									if (which == DialogInterface.BUTTON_POSITIVE) {
										initDialog();
									}
									updateDialog.dismiss();
								}
							});
					updateDialog.show();
				} else {
					ToastUtils.showLongToast("已经是最新版本");
				}
			} else {
				// This tap only requests the newest version; no dialog is shown for it.
				updateUtils.checkDeviceVersion(currentAddress);
			}
		}else{
			FzBleService fzBleService=FzBleService.getInstance();
			BleDeviceInfo bleDeviceInfo=fzBleService==null?null:fzBleService.getBleDeviceInfoByAddr(currentAddress);
			if(bleDeviceInfo!=null&&bleDeviceInfo.getService()!=null){
				FzBleService.getInstance().readCharacteristic(currentAddress);
			}
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_SELECTRING && data != null) {
				// The picker returns both the display name and the index; the name is shown as
				// given.
				mRingName.setText(data.getStringExtra("NAME"));
				application.setMusicIndex(data.getStringExtra("RING"));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in fzOnCreate; the GATT receiver is system-wide and the DFU
		// receiver is local.
		unregisterReceiver(mGattUpdateReceiver);
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.unregisterReceiver(mDfuUpdateReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initSetting();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 获取PeeAlarm设备版本
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			BleBCData broadcastData = (BleBCData) intent
					.getSerializableExtra(BleConstants.BC_BLE_DATA);
			// Only data-read broadcasts for the address captured at creation are handled; reads
			// from other devices return early.
			if (BleConstants.BC_BLE_ACTION_DATA_READ.equals(action)) {
				String addr = broadcastData.getDeviceAddress();
				if (TextUtils.isEmpty(currentAddress)
						|| !addr.equals(currentAddress)
						|| MonitorFragment.getInstance() == null) {
					return;
				}

				PeeAlarmDevice peeAlarmDevice = MonitorFragment.getInstance()
						.getCurrentPeeAlarmDevice();

				byte[] data = broadcastData.getData();

				/* 设备版本 */
				mDeviceVersion.setText("v" + peeAlarmDevice.getDevVersion());
				// 赋值
				String sn = FzBleService.getInstance().getSNByAddr(addr);
				// Only an 8-byte reply updates the version, taken from its first byte; for
				// example, a reply starting with 7 stores version 7. Other lengths keep the old
				// version but still write the device back.
				MonitorBaby monitorBaby = MonitorFragment.getInstance()
						.getMonitorBabyBySN(sn);
				if (monitorBaby != null && sn.startsWith("B") && data != null) {
					if (data.length == 8) {
						peeAlarmDevice.setDevVersion(data[0]);
					}
					monitorBaby.setPeeAlarmDevice(peeAlarmDevice);
					MonitorFragment.getInstance().updateMonitorBaby(monitorBaby);
				}
			}
		}

	};

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BleConstants.BC_BLE_ACTION_DATA_READ);
		return intentFilter;
	}

	private static IntentFilter makeDfuUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DfuService.BROADCAST_PROGRESS);
		intentFilter.addAction(DfuService.BROADCAST_ERROR);
		return intentFilter;
	}

	/**
	 * 通过本地广播接收固件升级进度与错误
	 */
	private final BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if (DfuService.BROADCAST_PROGRESS.equals(action)) {
				// 固件升级进度
				progress = intent.getIntExtra(DfuService.EXTRA_DATA, 0);
				currentPart = intent.getIntExtra(
						DfuService.EXTRA_PART_CURRENT, 1);
				totalParts = intent.getIntExtra(DfuService.EXTRA_PARTS_TOTAL,
						1);
				// A progress of 0 changes nothing. 99 or more counts as done: the dialog closes,
				// the label shows the target version and the device's update flag is cleared. For
				// example, 45 shows "固件更新中...45%".
				if (progress > 0) {
					if (progress >= 99) {
						mProgressMessage.setText("更新成功");
						mUpdateDialog.dismiss();
						ToastUtils.showLongToast("更新成功");
						mDeviceVersion.setText("v" + UpdateUtils.currentVersion);

						PeeAlarmDevice peeAlarmDevice = MonitorFragment
								.getInstance().getCurrentPeeAlarmDevice();
						peeAlarmDevice.setUpdate(false);
						MonitorBaby monitorBaby = MonitorFragment.getInstance()
								.getMonitorBabyBySN(currentSn);
						monitorBaby.setPeeAlarmDevice(peeAlarmDevice);
						MonitorFragment.getInstance().updateMonitorBaby(
								monitorBaby);
					} else {
						mProgressMessage.setText("固件更新中..." + progress + "%");
					}
				}

			} else if (DfuService.BROADCAST_ERROR.equals(action)) {
				// The first error restarts the download once and raises retry, which makes
				// onDownloadSuccess skip re-appending its message line. A later error gives up,
				// makes the dialog cancelable and closes it.
				if (retry < 1) {
					updateUtils.DownloadFile();
					retry++;
				} else {
					intent.getIntExtra(
							DfuService.EXTRA_DATA, 0);
					ToastUtils.showLongToast("更新错误，请重试");
					mUpdateDialog.setCancelable(true);
					mUpdateDialog.dismiss();
					// Any failure while clearing the update flag is swallowed; the dialog is
					// already closed at that point.
					try {
						PeeAlarmDevice peeAlarmDevice = MonitorFragment
								.getInstance().getCurrentPeeAlarmDevice();
						peeAlarmDevice.setUpdate(false);
						MonitorBaby monitorBaby = MonitorFragment.getInstance()
								.getMonitorBabyBySN(currentSn);
						monitorBaby.setPeeAlarmDevice(peeAlarmDevice);
						MonitorFragment.getInstance().updateMonitorBaby(
								monitorBaby);
					} catch (Exception e) {
					}
				}
			}
		}
	};
	/**
	 * Last progress value from a DFU broadcast.
	 */
	private int progress = 0;
	private int currentPart = 0;
	private int totalParts = 0;
	/**
	 * Number of DFU restarts after an error; the error handler allows one.
	 */
	private int retry = 0;

	/**
	 * Marks the device as updating in the monitor, builds the update dialog once, then starts the
	 * download; the download callbacks and DFU broadcasts write into its two text views.
	 */
	private void initDialog() {
		// A missing device or baby only skips the update flag; the download still starts.
		try {
			PeeAlarmDevice peeAlarmDevice = MonitorFragment.getInstance()
					.getCurrentPeeAlarmDevice();
			peeAlarmDevice.setUpdate(true);
			MonitorBaby monitorBaby = MonitorFragment.getInstance()
					.getMonitorBabyBySN(currentSn);
			monitorBaby.setPeeAlarmDevice(peeAlarmDevice);
			MonitorFragment.getInstance().updateMonitorBaby(monitorBaby);
		} catch (Exception e) {
		}

		if (mUpdateDialog == null) {
			mUpdateDialog = new MotherDialog(this);
			mUpdateDialog.setMotherTitle("正在更新，请勿中途退出");
			// Neither the back key nor a touch outside closes it; only the bottom button or the
			// update callbacks dismiss it.
			mUpdateDialog.setCancelable(false);
			mUpdateDialog.setCanceledOnTouchOutside(false);
			mDialogView = new LinearLayout(this);
			mDialogView.setOrientation(LinearLayout.VERTICAL);
			mDialogView.setPadding(10, 10, 10, 10);
			mMessage = new TextView(this);
			mMessage.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			mMessage.setTextColor(getResources().getColor(R.color.grey_normal));
			mDialogView.addView(mMessage);
			mProgressMessage = new TextView(this);
			mProgressMessage.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			mProgressMessage.setText("");
			mProgressMessage.setTextColor(getResources().getColor(
					R.color.grey_normal));
			mDialogView.addView(mProgressMessage);
			mUpdateDialog.setMotherContentView(mDialogView);
			// The usual dialog buttons are hidden and replaced by one bottom button.
			mUpdateDialog.getmButtons().setVisibility(View.GONE);
			mUpdateDialog.getBottom1().setVisibility(View.VISIBLE);
			mUpdateDialog.getmBottomBtn().setText("后台更新");
			mUpdateDialog.getmBottomBtn().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Closes only the dialog; nothing here stops the download.
							ToastUtils.showLongToast("更新状态将在通知栏为您呈现");
							mUpdateDialog.dismiss();
						}
					});
		}
		// Resets the message on every run so text from an earlier update is replaced.
		mMessage.setText("正在下载...");
		updateUtils.DownloadFile();
		mUpdateDialog.show();
	}

}
