/*
 * Shows the monitoring screen for the current baby and keeps a per-baby table of paired pee-alarm
 * devices in step with BLE events. On resume it loads the baby list until one load succeeds, which
 * fills mMonitorBabyMap and asks FzBleService to connect each device whose serial starts with "B".
 * As the BLE delegate it then gets GATT callbacks on the service's threads and updates the
 * matching MonitorBaby in that map. Two timers post handler messages: one redraws battery, wetness
 * and signal every 3 s, the other reloads server counts every 60 s. A repeating 30 s system alarm
 * reconnects dropped devices, and a delayed message turns a lasting disconnect into a lost-device
 * notice.
 */
package com.cy.mmzl.fragment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.activities.MainActivity;
import com.cy.mmzl.activities.MallActivity;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.activities.MyBabyActivity;
import com.cy.mmzl.activities.SettingActivity;
import com.cy.mmzl.bean.Alarms;
import com.cy.mmzl.bean.Baby;
import com.cy.mmzl.bean.Device;
import com.cy.mmzl.bean.MonitorInfo;
import com.cy.mmzl.bean.ble.MonitorBaby;
import com.cy.mmzl.bean.ble.PeeAlarmDevice;
import com.cy.mmzl.ble.FzBleDelegate;
import com.cy.mmzl.ble.FzBleService;
import com.cy.mmzl.db.AlarmDBHelper;
import com.cy.mmzl.db.BleDeviceDataManager;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.BabyUtils;
import com.cy.mmzl.utils.CYLog;
import com.cy.mmzl.utils.Config;
import com.cy.mmzl.utils.ZnkViewUtils;
import com.cy.mmzl.view.MotherDialog;
import com.cy.mmzl.view.ProgressBar;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.base.BaseFragment;
import com.fz.baseview.wheelview.WheelVerticalView;
import com.fz.pop.FzProgressDialog;
import com.fz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 监护
 */
@SuppressLint("NewApi")
public class MonitorFragment extends BaseFragment implements FzBleDelegate {
    private static String TAG = MonitorFragment.class.getName();
    /**
     * Action of the broadcast the repeating alarm sends; the same string builds mAlarmIntent and
     * the receiver's filter, so the two must stay equal.
     */
    private static String ACTION_AlarmNotification = "MMZL_ACTION_AlarmNotification";

    @ViewInject(id = R.id.size)
    private TextView mSize;
    @ViewInject(id = R.id.remainder)
    private TextView mRemainder;
    @ViewInject(id = R.id.daycount)
    private TextView mDaycount;
    @ViewInject(id = R.id.power)
    private TextView mPower;
    @ViewInject(id = R.id.data_progress)
    private ProgressBar mProgress;
    @ViewInject(click = "onClick", id = R.id.title_back)
    private TextView mBaby;
    @ViewInject(click = "onClick", id = R.id.title_right_tv)
    private TextView mSetting;
    @ViewInject(click = "onClick", id = R.id.monitor_alarm_today)
    private TextView mAlarmToday;
    @ViewInject(click = "onClick", id = R.id.znkmsg)
    private LinearLayout mZnkMsg;
    @ViewInject(click = "onClick", id = R.id.monitor_cloth)
    private LinearLayout mLayout;
    @ViewInject(id = R.id.today_peecount)
    private TextView mTodayPeecount;
    @ViewInject(id = R.id.signal1)
    private ImageView mSignal1;
    @ViewInject(id = R.id.signal2)
    private ImageView mSignal2;
    @ViewInject(id = R.id.signal3)
    private ImageView mSignal3;
    @ViewInject(id = R.id.signal4)
    private ImageView mSignal4;
    @ViewInject(id = R.id.title)
    private TextView mTitle;
    @ViewInject(click = "onClick", id = R.id.ll_today_peecount)
    private LinearLayout mLLTodayPeecount;
    @ViewInject(click = "onClick", id = R.id.ll_daycount)
    private LinearLayout mLLdaycount;

    private int version = -1;
    private String MD5 = "";
    private String path = "";

    private AlarmDBHelper alarmDbhelper;
    private MotherHttpReq mReq;

    /**
     * Set only after a baby-list response with flag "0"; while it is false, each onResume asks for
     * the list again.
     */
    private boolean mIsGetBabyList = false;

    /**
     * Created on first use and reused by later list requests.
     */
    private FzProgressDialog dialog;

    private WheelVerticalView sizeWheelVerticalView;
    private WheelVerticalView numWheelVerticalView;
    private ZnkViewUtils utils;
    private MotherDialog mZnkDialog;

    /**
     * Both are created once and kept, so stopAlarm cancels the same PendingIntent that startAlarm
     * scheduled.
     */
    private Intent mAlarmIntent = null;
    private PendingIntent mAlarmPendingIntent = null;

    /**
     * Indexed by getBatteryRes: index 0 for 0% or less, then one step per 25% band, up to index 4
     * for above 75%.
     */
    private int[] batteryImgs = new int[]{
            R.drawable.ic_battery0,
            R.drawable.ic_battery25,
            R.drawable.ic_battery50,
            R.drawable.ic_battery75,
            R.drawable.ic_battery100};

    /**
     * Set in inflaterView and cleared in onDestroy, so it is null once the fragment is destroyed.
     */
    private static MonitorFragment instance;

    // 重连广播接收器
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the alarm action is handled; each alarm tick starts a reconnect pass for
            // disconnected devices.
            String action = intent.getAction();
            if (action.equals(ACTION_AlarmNotification)) {
                CYLog.v(TAG, ACTION_AlarmNotification);
                reConnect();
            }
        }

    };

    /**
     * timerMonitor posts what=2 (server refresh) and timer posts what=1 (device redraw); both are
     * null while stopped, which is how startTimer knows to create them.
     */
    private Timer timerMonitor = null;
    private Timer timer = null;
    /**
     * A Handler built with no looper uses the thread that created it, so TimerTask and GATT
     * threads post here and the views are changed on that thread, not on theirs.
     */
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                // 电池电量信号
                setState();
            }

            if (msg.what == 2) {
                // 获取hzl
                initMonitorData();
            }

            super.handleMessage(msg);
        }

    };

    /**
     * A disconnect becomes a lost alarm only if the device is still down LOST_ALARM_TIME ms later;
     * the serial travels in the message Bundle under LOST_DEV_SN_KEY.
     */
    private static final int LOST_ALARM_MSG = 123;
    private static final long LOST_ALARM_TIME = 3000;
    private static final String LOST_DEV_SN_KEY = "devSN";

    // Read and changed from the BLE service's GATT and timer threads as well as the UI thread.
    private Map<String, MonitorBaby> mMonitorBabyMap = new ConcurrentHashMap<>();

    /**
     * Handles LOST_ALARM_MSG once the delay set in onDeviceDisConnected has passed, and checks
     * again whether the device came back in the meantime.
     */
    private Handler mLostHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOST_ALARM_MSG) {
                String sn = msg.getData().getString(LOST_DEV_SN_KEY);
                // The baby is looked up again by serial because it may have been removed, or the
                // device unpaired, during the delay.
                MonitorBaby monitorBaby = getMonitorBabyBySN(sn);
                if (monitorBaby != null && sn.startsWith("B")) {
                    PeeAlarmDevice device = monitorBaby.getPeeAlarmDevice();
                    // Zeroing power, rssi and wet makes setState show an empty battery, no signal
                    // bars and zero wetness for this device.
                    if (!device.isConnected() && !device.isUpdate()) {
                        //用户设置的检测设备没有在线且不在升级
                        device.setPower(0);
                        device.setRssi(0);
                        device.setWet(0);
                        monitorBaby.setPeeAlarmDevice(device);
                        updateMonitorBaby(monitorBaby);
                        // The notice goes out only when the protection-notice setting is on; the
                        // device readings are cleared either way.
                        if (MyApplication.getInstance().isIsProtectNotice()) {
                            BleDeviceDataManager.getInstance().notifyLost(monitorBaby.getBabyid(), monitorBaby.getBabyName());
                        }
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The delegate is registered as soon as the view is built so that GATT callbacks from the
        // service reach this fragment.
        if (FzBleService.getInstance() != null) {
            FzBleService.getInstance().setDelegate(MonitorFragment.this);
        }
        instance = this;
        return inflater.inflate(R.layout.fragment_monitor, null);
    }

    /**
     * Does nothing while Bluetooth is off; mAlarmPendingIntent then stays null, so stopAlarm also
     * skips unregistering. Otherwise it registers the receiver and schedules a wake-up broadcast.
     */
    private void startAlarm() {
        if (FzBleService.getInstance().isBleEnable()) {
            IntentFilter ii = new IntentFilter();
            ii.addAction(ACTION_AlarmNotification);
            MainActivity.getInstance().registerReceiver(mReceiver, ii);

            if (mAlarmIntent == null) {
                mAlarmIntent = new Intent(ACTION_AlarmNotification);
            }

            if (mAlarmPendingIntent == null) {
                mAlarmPendingIntent = PendingIntent.getBroadcast(MainActivity.getInstance(), 0, mAlarmIntent, 0);
            }

            // The first broadcast fires at the current time, so a reconnect pass starts at once
            // and then repeats every 30 000 ms.
            MainActivity.getInstance().mAM.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 30 * 1000, mAlarmPendingIntent);
        }

    }

    private void stopAlarm() {
        // mAlarmPendingIntent is set only where startAlarm registered the receiver.
        if (mAlarmPendingIntent != null) {
            MainActivity.getInstance().mAM.cancel(mAlarmPendingIntent);
            MainActivity.getInstance().unregisterReceiver(mReceiver);
        }

    }

    /**
     * Each timer is created only when null, so repeated onResume calls don't stack timers;
     * stopTimer nulls them so the next resume creates new ones.
     */
    private void startTimer() {

        if (timer == null) {
            timer = new Timer();
            // The first redraw comes at once, then every 3000 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    mhandler.sendMessage(message);
                }
            }, 0, 3000);
        }

        if (timerMonitor == null) {
            timerMonitor = new Timer();
            // The server refresh starts 3000 ms after resume and repeats every 60 000 ms; onResume
            // itself has already made one request.
            timerMonitor.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 2;
                    mhandler.sendMessage(message);
                }
            }, 3000, 60000);
        }

    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerMonitor != null) {
            timerMonitor.cancel();
            timerMonitor = null;
        }

    }

    public static MonitorFragment getInstance() {
        return instance;
    }

    @Override
    public void onDestroy() {
        // Undoes setup: alarm and receiver, timers, the BLE delegate and the static instance, so
        // later callbacks and broadcasts are no longer routed to this fragment.
        stopAlarm();
        stopTimer();
        if (FzBleService.getInstance() != null) {
            FzBleService.getInstance().setDelegate(null);
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    protected void initView(View view) {

        // dbhelper
        alarmDbhelper = new AlarmDBHelper(getActivity());

        mReq = new MotherHttpReq();

        mBaby.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baby, 0, 0, 0);
        mSetting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_setting_white, 0);

        super.initView(view);

        // Puts the wetness bar back to 0 after 2000 ms, even if setState has drawn a value by
        // then.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mProgress.setProgress(0);
            }
        }, 2000);

        // Reads today's count from the local database before any network data arrives.
        setTodayAlarmCount();

        // The reconnect alarm starts once per view creation, not on every resume, and runs until
        // onDestroy.
        startAlarm();


    }

    @Override
    protected void initData() {
        super.initData();
    }


    /**
     * Posts the baby-list request behind a progress dialog. On flag "0" it rebuilds the device
     * table and picks a current baby when there is just one baby or none has been chosen.
     * Exceptions are caught inside onSuccess so the dialog is dismissed in both outcomes.
     */
    private void initBabyList() {
        if (dialog == null) {
            dialog = new FzProgressDialog(getActivity());
        }
        dialog.showProgress();
        JSONParams params = new JSONParams(true);
        mReq.post(Config.BABYLIST, params, new MotherCallBack<Baby>(getActivity()) {
            @Override
            public void onSuccess(FzHttpResponse<Baby> response) {
                super.onSuccess(response);
                try {
                    if (response.getFlag().equals("0")) {
                        List<Baby> babies = response.getDatalist();
                        if (babies != null) {
                            initMonitorBabyWithBabies(babies);
                            // With exactly one baby, that baby becomes the current one through
                            // BabyUtils, replacing any earlier choice.
                            if (babies.size() == 1) {
                                Baby baby = babies.get(0);
                                BabyUtils.initBaby(baby.getName(), baby.getBirthday(), baby.getRelationship(), baby.getMain_contact(), baby.getBabyid());
                                mTitle.setText(MyApplication.getInstance().getCurrentBabyName());
                            }

                            if (TextUtils.isEmpty(MyApplication.getInstance().getCurrentBabyID())) {
                                //没有当前宝宝时默认选第一个
                                if (!babies.isEmpty()) {
                                    setCurrentBaby(babies.get(0));
                                    mTitle.setText(babies.get(0).getName());
                                }
                            }
                        }
                        // Set even when the data list is null, so a successful response with no
                        // list is not requested again.
                        mIsGetBabyList = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismissProgress();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                dialog.dismissProgress();
                ToastUtils.showShortToast("获取宝宝列表失败");
            }
        });
    }

    /**
     * Copies five baby fields into MyApplication; the current baby ID then drives
     * getCurrentPeeAlarmDevice and every server request in this fragment.
     */
    private void setCurrentBaby(Baby baby) {
        MyApplication.getInstance().setCurrentBabyName(baby.getName());
        MyApplication.getInstance().setCurrentBabyBirthday(baby.getBirthday());
        MyApplication.getInstance().setCurrentBabyContact(baby.getMain_contact());
        MyApplication.getInstance().setCurrentBabyRelation(baby.getRelationship());
        MyApplication.getInstance().setCurrentBabyID(baby.getBabyid());
    }

    // hzl
    public void initMonitorData() {
        // Requests today's pee count, day count, remainder and diaper size for the current baby,
        // and returns at once when there is no current baby. Failures are ignored, so the views
        // keep their last values.
        if (TextUtils.isEmpty(MyApplication.getInstance().getCurrentBabyID())) return;
        JSONParams params = new JSONParams(true);
        params.put("babyid", MyApplication.getInstance().getCurrentBabyID());
        mReq.post(Config.MONITORINFO, params, new MotherCallBack<MonitorInfo>(getActivity()) {

            @Override
            public void onSuccess(FzHttpResponse<MonitorInfo> response) {
                try {
                    if (response.getFlag().equals("0")) {
                        MonitorInfo info = response.getData();
                        // The server sends the string "None" for a missing count; each such count
                        // is shown as "0".
                        if ("None".equals(info.getToday_peecount())) {
                            mTodayPeecount.setText("0");
                        } else {
                            mTodayPeecount.setText(response.getData().getToday_peecount() + "");
                        }

                        if ("None".equals(info.getDaycount())) {
                            mDaycount.setText("0");
                        } else {
                            mDaycount.setText(response.getData().getDaycount() + "");
                        }

                        if ("None".equals(info.getRemainder())) {
                            mRemainder.setText("0");
                        } else {
                            mRemainder.setText(response.getData().getRemainder() + "");
                        }

                        // An empty size is shown as "无" instead of a blank.
                        if (TextUtils.isEmpty(response.getData().getZlsize())) {
                            mSize.setText("无");
                        } else {
                            mSize.setText(response.getData().getZlsize() + "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                startActivity(MyBabyActivity.class, false);
                break;
            case R.id.title_right_tv:
                startActivity(SettingActivity.class, false);
                break;

            // Each page-switch case is skipped when MainActivity.instance is null, which leaves
            // the click with no effect.
            case R.id.ll_today_peecount:
                if (MainActivity.instance != null) {
                    MainActivity.instance.switchF(1, 0);
                }
                break;
            case R.id.ll_daycount:
                if (MainActivity.instance != null) {
                    MainActivity.instance.switchF(1, 1);
                }
                break;
            case R.id.znkmsg:
                selectZnk();
                break;
            case R.id.monitor_cloth:
                goWeb();
                break;
            case R.id.monitor_alarm_today:
                if (MainActivity.instance != null) {
                    MainActivity.instance.switchF(2);
                }
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * Asks the server for a shop URL with only the session and opens it in MallActivity with type
     * 2. A flag other than "0" shows the server's msg when it has one. The raw response string is
     * parsed here, so on success the JSON must carry flag and data.url.
     */
    private void goWeb() {
        JSONParams params = new JSONParams();
        params.put("session", MyApplication.getInstance().getCurrentSession());
        new MotherHttpReq().post(Config.SHOP, params, new MotherCallBack<String>(getActivity(), true) {
            @Override
            public void onSuccess(FzHttpResponse<String> response) {
                super.onSuccess(response);
                try {
                    JSONObject object = new JSONObject(response.getResponseString());
                    if (object.getString("flag").equals("0")) {
                        String webUrl = object.getJSONObject("data").getString("url");
                        Intent intent = new Intent(getActivity(), MallActivity.class);
                        intent.putExtra("url", webUrl);
                        intent.putExtra("type", 2);
                        startActivity(intent, false);
                    } else {
                        String msg = object.getString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.showLongToast(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    // 刷新电量、湿度和信号显示
    protected void setState() {
        // Reads the current baby's device from the map each time; with no device it draws 0%
        // battery, an empty wetness bar and no signal.
        PeeAlarmDevice device = getCurrentPeeAlarmDevice();
        if (device != null) {
            mPower.setText("电池电量 " + device.getPower() + "%");
            mPower.setCompoundDrawablesWithIntrinsicBounds(0, 0, getBatteryRes(device.getPower()), 0);
            mProgress.setProgress(device.getWet());
            //信号
            setRssiDesc(device.getRssi());
        } else {
            mPower.setText("电池电量 0%");
            mPower.setCompoundDrawablesWithIntrinsicBounds(0, 0, getBatteryRes(0), 0);
            mProgress.setProgress(0);
            setRssiDesc(0);
        }

    }

    /**
     * Example: power 60 is not above 75 but is above 50, so batteryImgs[3]; power 0 or less gives
     * batteryImgs[0].
     */
    private int getBatteryRes(int power) {
        return power > 75 ? batteryImgs[4] : power > 50 ? batteryImgs[3] : power > 25 ? batteryImgs[2] : power > 0 ? batteryImgs[1] : batteryImgs[0];
    }

    // 设置蓝牙信号描述
    private void setRssiDesc(int xinhao) {

        // 0 means no reading, as set by the lost handler, so it shows no bars rather than being
        // compared as dBm.
        if (xinhao == 0) {
            mSignal1.setImageResource(R.drawable.ic_signal_no);
            mSignal2.setImageResource(R.drawable.ic_signal_no);
            mSignal3.setImageResource(R.drawable.ic_signal_no);
            mSignal4.setImageResource(R.drawable.ic_signal_no);
        } else if (xinhao >= -80) {
            mSignal1.setImageResource(R.drawable.ic_signal_yes);
            mSignal2.setImageResource(R.drawable.ic_signal_yes);
            mSignal3.setImageResource(R.drawable.ic_signal_yes);
            mSignal4.setImageResource(R.drawable.ic_signal_yes);
        } else if (xinhao >= -90 && xinhao < -80) {
            mSignal1.setImageResource(R.drawable.ic_signal_yes);
            mSignal2.setImageResource(R.drawable.ic_signal_yes);
            mSignal3.setImageResource(R.drawable.ic_signal_yes);
            mSignal4.setImageResource(R.drawable.ic_signal_no);
        } else if (xinhao >= -100 && xinhao < -90) {
            mSignal1.setImageResource(R.drawable.ic_signal_yes);
            mSignal2.setImageResource(R.drawable.ic_signal_yes);
            mSignal3.setImageResource(R.drawable.ic_signal_no);
            mSignal4.setImageResource(R.drawable.ic_signal_no);
        } else if (xinhao >= -110 && xinhao < -100) {
            mSignal1.setImageResource(R.drawable.ic_signal_yes);
            mSignal2.setImageResource(R.drawable.ic_signal_no);
            mSignal3.setImageResource(R.drawable.ic_signal_no);
            mSignal4.setImageResource(R.drawable.ic_signal_no);
        } else {
            mSignal1.setImageResource(R.drawable.ic_signal_no);
            mSignal2.setImageResource(R.drawable.ic_signal_no);
            mSignal3.setImageResource(R.drawable.ic_signal_no);
            mSignal4.setImageResource(R.drawable.ic_signal_no);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is loaded only until one load has succeeded; counts are refreshed and the
        // device state redrawn on every resume.
        if (!mIsGetBabyList) {
            initBabyList();
        }
        initMonitorData();

        mTitle.setText(MyApplication.getInstance().getCurrentBabyName());

        // 刷新设备状态
        setState();

        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timers stop while paused, but the reconnect alarm and the BLE callbacks go on
        // updating the map.
        stopTimer();
    }

    /**
     * Reuses one dialog but inflates a fresh wheel layout each time, so utils always reads the
     * wheels on screen; OK uploads the chosen size and count.
     */
    private void selectZnk() {
        if (mZnkDialog == null) {
            mZnkDialog = new MotherDialog(getActivity());
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_znk, null);
        mZnkDialog.setMotherTitle("尺码、尿裤数量");
        mZnkDialog.setMotherContentView(view);

        sizeWheelVerticalView = (WheelVerticalView) view.findViewById(R.id.size);
        numWheelVerticalView = (WheelVerticalView) view.findViewById(R.id.num);
        utils = new ZnkViewUtils(getActivity(), sizeWheelVerticalView, numWheelVerticalView);

        mZnkDialog.setDialogOnClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        uploadZnkMsg(utils.getSize(), utils.getNum());
                        mZnkDialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        mZnkDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        mZnkDialog.show();
    }

    /**
     * On flag "0" it reloads monitor data so the new size and remainder show; failures are silent.
     */
    private void uploadZnkMsg(String size, String num) {
        JSONParams params = new JSONParams(true);
        params.put("babyid", MyApplication.getInstance().getCurrentBabyID());
        params.put("zlsize", size);
        params.put("zlpackage", num);
        mReq.post(Config.ZNK_SUBMIT, params, new MotherCallBack<String>(getActivity()) {
            @Override
            public void onSuccess(FzHttpResponse<String> response) {
                try {
                    JSONObject object = new JSONObject(response.getResponseString());
                    if (object.getString("flag").equals("0")) {
                        initMonitorData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }

    /**
     * Counts today's rows in AlarmDBHelper for the current baby; a null result or no current baby
     * shows 0.
     */
    public void setTodayAlarmCount() {
        if (!TextUtils.isEmpty(MyApplication.getInstance().getCurrentBabyID())) {
            int count = 0;
            List<Alarms> alarms = alarmDbhelper.getCurrentDateAlarm(MyApplication.getInstance().getCurrentBabyID(), Calendar.getInstance());
            if (alarms != null) {
                count = alarms.size();
            }
            mAlarmToday.setText("今日提醒（" + count + "）");
        } else {
            mAlarmToday.setText("今日提醒（0）");
        }
    }

    /**
     * Asks the service to connect each disconnected device that is not updating and has a serial.
     * Returns true if at least one request was made, false when the service is absent or no device
     * qualifies.
     */
    private boolean reConnect() {
        boolean scan = false;
        if (FzBleService.getInstance() != null) {
            List<String> reConnectSN = getAllDisConnectedMonitorDeviceSN();
            for (int i = 0; i < reConnectSN.size(); i++) {
                FzBleService.getInstance().connectByDevSn(reConnectSN.get(i));
                scan = true;
            }
        }
        return scan;
    }

    /**
     * 根据babies 创建MonitorBaby 并且更新mMonitorBabyMap
     * 扫描设备
     */
    public void initMonitorBabyWithBabies(List<Baby> babies) {
        // Only babies whose main_contact is "1" are kept; the removal loop below drops the others
        // along with babies that are no longer listed.
        if (babies != null) {
            List<String> babyIDList = new ArrayList<>();
            for (Baby baby : babies) {
                if ("1".equals(baby.getMain_contact())) {//只显示主要联系人的宝宝
                    babyIDList.add(baby.getBabyid());

                    //保留原有设置
                    MonitorBaby monitorBaby = mMonitorBabyMap.get(baby.getBabyid());
                    // An existing MonitorBaby is reused so connection state and readings survive a
                    // list refresh.
                    if (monitorBaby == null) {
                        monitorBaby = new MonitorBaby();
                    }
                    monitorBaby.setBabyid(baby.getBabyid());
                    monitorBaby.setBabyName(baby.getName());
                    List<Device> devices = baby.getDevlist();
                    if (devices != null && devices.size() > 0) {
                        List<String> devSNs = new ArrayList<>();
                        for (Device device : devices) {
                            String sn = device.getDevsn();
                            // Only serials starting with "B" are tracked. A baby holds a single
                            // PeeAlarmDevice, so with several such serials the last one becomes
                            // the device while devSNs lists them all.
                            if (!TextUtils.isEmpty(sn) && sn.startsWith("B")) {
                                PeeAlarmDevice oldPeeAlarmDevice = monitorBaby.getPeeAlarmDevice();
                                // The same serial as before keeps the old object with its
                                // connection flag and readings; only the name is updated.
                                if (oldPeeAlarmDevice != null && sn.equals(oldPeeAlarmDevice.getDevSN())) {
                                    oldPeeAlarmDevice.setDevName(device.getDevname());
                                    monitorBaby.setPeeAlarmDevice(oldPeeAlarmDevice);
                                } else {
                                    PeeAlarmDevice peeAlarmDevice = new PeeAlarmDevice();
                                    peeAlarmDevice.setDevAddr(device.getDevaddress());
                                    peeAlarmDevice.setDevSN(device.getDevsn());
                                    peeAlarmDevice.setDevName(device.getDevname());
                                    monitorBaby.setPeeAlarmDevice(peeAlarmDevice);
                                }
                                devSNs.add(sn);
                                // A connect request is sent for every tracked serial on every list
                                // load.
                                if (FzBleService.getInstance() != null) {
                                    FzBleService.getInstance().connectByDevSn(sn);
                                }
                            }
                        }
                        // devSNs is replaced, not merged, so serials the server no longer lists
                        // stop matching in getMonitorBabyBySN.
                        monitorBaby.setDevSNs(devSNs);

                    } else {
                        //清除所有数据
                        monitorBaby.clearAll();
                        // A baby with no devices gets a fresh PeeAlarmDevice rather than null.
                        monitorBaby.setPeeAlarmDevice(new PeeAlarmDevice());
                    }
                    mMonitorBabyMap.put(monitorBaby.getBabyid(), monitorBaby);
                }

            }

            //删除不存在的babyid
            List<String> needDeList = new ArrayList<>();
            // The ids are collected first and removed afterwards.
            for (String babyID : mMonitorBabyMap.keySet()) {
                if (!babyIDList.contains(babyID)) {
                    needDeList.add(babyID);
                }
            }
            for (String babyID : needDeList) {
                deleteMonitorBabyByBabyID(babyID);
            }
        }
    }

    public void deleteMonitorBabyByBabyID(String babyID) {
        // Closes the BLE connection for each of the baby's serials before dropping it from the
        // map; the ID is expected to be in the map.
        MonitorBaby monitorBaby = mMonitorBabyMap.get(babyID);
        //这里需要将蓝牙连接都终止
        List<String> devSNList = monitorBaby.getDevSNs();
        for (String sn : devSNList) {
            FzBleService.getInstance().closeBySn(sn);
        }
        mMonitorBabyMap.remove(babyID);
    }

    public void updateMonitorBaby(MonitorBaby monitorBaby) {
        mMonitorBabyMap.put(monitorBaby.getBabyid(), monitorBaby);
    }

    public MonitorBaby getMonitorBabyBySN(String sn) {
        // Scans every baby in turn and returns the first whose devSNs contains the serial; an
        // empty serial or no match gives null.
        if (!TextUtils.isEmpty(sn)) {
            for (MonitorBaby monitorBaby : mMonitorBabyMap.values()) {
                List<String> devlList = monitorBaby.getDevSNs();
                if (devlList != null && devlList.contains(sn)) {
                    return monitorBaby;
                }
            }
        }
        return null;
    }

    public MonitorBaby getMonitorBabyByBabyID(String babyID) {
        return TextUtils.isEmpty(babyID) ? null : mMonitorBabyMap.get(babyID);
    }

    public PeeAlarmDevice getCurrentPeeAlarmDevice() {
        String currentBabyID = MyApplication.getInstance().getCurrentBabyID();
        // Null when the current baby has no entry; setState then draws the empty state.
        MonitorBaby monitorBaby = mMonitorBabyMap.get(currentBabyID);
        return monitorBaby == null ? null : monitorBaby.getPeeAlarmDevice();
    }

    /**
     * Flattens the devSNs of all babies; a serial listed under two babies appears twice.
     */
    public List<String> getAllMonitorDeviceSN() {
        List<String> result = new ArrayList<>();
        for (MonitorBaby monitorBaby : mMonitorBabyMap.values()) {
            List<String> devList = monitorBaby.getDevSNs();
            if (devList != null) {
                result.addAll(devList);
            }
        }
        return result;
    }

    /**
     * Checks only the one PeeAlarmDevice per baby; devices in an update or without a serial are
     * left out, so reConnect does not interrupt an update.
     */
    public List<String> getAllDisConnectedMonitorDeviceSN() {
        List<String> result = new ArrayList<>();
        for (MonitorBaby monitorBaby : mMonitorBabyMap.values()) {
            PeeAlarmDevice peeAlarm = monitorBaby.getPeeAlarmDevice();
            if (peeAlarm != null && !peeAlarm.isConnected()
                    && !TextUtils.isEmpty(peeAlarm.getDevSN()) && !peeAlarm.isUpdate()) {
                result.add(peeAlarm.getDevSN());
            }
        }
        return result;
    }

    /**
     * Acts on the first baby that lists the serial. Only "B" serials are closed and cleared; for
     * any other serial the loop still stops there without changes.
     */
    public void removeDevice(String devSN) {
        if (!TextUtils.isEmpty(devSN)) {
            for (String babyID : mMonitorBabyMap.keySet()) {
                MonitorBaby monitorBaby = mMonitorBabyMap.get(babyID);
                List<String> devlList = monitorBaby.getDevSNs();
                if (devlList != null && devlList.contains(devSN)) {
                    if (devSN.startsWith("B")) {
                        if (FzBleService.getInstance() != null) {
                            FzBleService.getInstance().closeBySn(devSN);
                        }
                        monitorBaby.setPeeAlarmDevice(null);//清除尿床仪
                        monitorBaby.removeDevSN(devSN);
                        mMonitorBabyMap.put(babyID, monitorBaby);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onDeviceConnected(BluetoothGatt gatt, int status) {

        // Runs on the service's callback thread. Marks the device connected and records the time
        // that onDeviceDisConnected uses to ignore short connections.
        String addr = gatt.getDevice().getAddress();
        String sn = FzBleService.getInstance().getSNByAddr(addr);
        MonitorBaby monitorBaby = getMonitorBabyBySN(sn);
        if (monitorBaby != null && sn.startsWith("B")) {
            PeeAlarmDevice device = monitorBaby.getPeeAlarmDevice();
            device.setConnected(true);
            device.setConnectTime(System.currentTimeMillis());
            monitorBaby.setPeeAlarmDevice(device);
            updateMonitorBaby(monitorBaby);
        }


    }

    @Override
    public void onDeviceDisConnected(BluetoothGatt gatt, int status) {
        String addr = gatt.getDevice().getAddress();
        String sn = FzBleService.getInstance().getSNByAddr(addr);
        MonitorBaby monitorBaby = getMonitorBabyBySN(sn);
        if (monitorBaby != null && sn.startsWith("B")) {
            PeeAlarmDevice device = monitorBaby.getPeeAlarmDevice();
            // Only a device marked connected is handled, so a second disconnect report for the
            // same drop does nothing.
            if (device.isConnected()) {//从开始到断开超过一定时间，才认为是需要报警的丢失，排除其它情况的丢失
                device.setConnected(false);
                monitorBaby.setPeeAlarmDevice(device);
                updateMonitorBaby(monitorBaby);

                long tm = System.currentTimeMillis();
                // Example: connected at t and dropped at t+2500 ms; 2500 > 3000-1000, so a lost
                // check is queued for 3000 ms later. Dropped at t+1500 queues nothing.
                if (tm - device.getConnectTime() > LOST_ALARM_TIME - 1000) {
                    //创建一个延时消息，在规定的时间内如果设备再次连接上就不报警
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString(LOST_DEV_SN_KEY, sn);
                    msg.setData(data);
                    msg.what = LOST_ALARM_MSG;
                    mLostHandler.sendMessageDelayed(msg, LOST_ALARM_TIME);
                }
            }
        }


    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // After discovery, the sensitivity from MyApplication is written as one byte and the
        // characteristic is then read; the result arrives in onCharacteristicRead.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            FzBleService.getInstance().writeCharacteristic(gatt.getDevice().getAddress(),
                    BleDeviceDataManager.getBleWriteData((byte) MyApplication.getInstance().getSensitivity()));
            FzBleService.getInstance().readCharacteristic(gatt.getDevice().getAddress());
        }


    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            final byte[] value = characteristic.getValue();
            // A 9-byte written value whose second byte is 0x02 or 0x06 turns on indications for
            // this address.
            if (value != null && value.length == 9 && (value[1] == 0x02 || value[1] == 0x06)) {
                FzBleService.getInstance().setCharacteristicNotification(gatt.getDevice().getAddress(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            }

            // After a 9-byte value whose second byte is 0x08, another frame built from 0 with its
            // second byte set to 0x02 is written and a success toast is shown.
            if (value != null && value.length == 9 && value[1] == 0x08) {
                byte[] data = BleDeviceDataManager.getBleWriteData((byte) 0x00);
                data[1] = 0x02;
                FzBleService.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), data);

                // Toasts must run on the main thread, and this callback runs on the BLE thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast("恢复出厂设置成功！");
                    }
                });
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // An 8-byte value stores its first byte as the device version; any non-null value puts the
        // baby back into the map.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            byte[] value = characteristic.getValue();
            String addr = gatt.getDevice().getAddress();
            String sn = FzBleService.getInstance().getSNByAddr(addr);
            MonitorBaby monitorBaby = getMonitorBabyBySN(sn);
            if (monitorBaby != null && sn.startsWith("B")) {
                PeeAlarmDevice device = monitorBaby.getPeeAlarmDevice();
                characteristic.getValue();
                if (value != null) {
                    if (value.length == 8) {
                        device.setDevVersion(value[0]);
                    }
                    monitorBaby.setPeeAlarmDevice(device);
                    updateMonitorBaby(monitorBaby);
                }
            }
        }

    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // Stores the RSSI that setState turns into signal bars on its next run;
        // onCharacteristicChanged requests this read.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            String addr = gatt.getDevice().getAddress();
            String sn = FzBleService.getInstance().getSNByAddr(addr);
            MonitorBaby monitorBaby = getMonitorBabyBySN(sn);
            if (monitorBaby != null && sn.startsWith("B")) {
                PeeAlarmDevice device = monitorBaby.getPeeAlarmDevice();
                device.setRssi(rssi);
                monitorBaby.setPeeAlarmDevice(device);
                updateMonitorBaby(monitorBaby);
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        String addr = gatt.getDevice().getAddress();
        String sn = FzBleService.getInstance().getSNByAddr(addr);
        // Every notification also requests a fresh RSSI, which comes back through
        // onReadRemoteRssi.
        FzBleService.getInstance().readRssi(addr);
        MonitorBaby monitorBaby = getMonitorBabyBySN(sn);
        if (monitorBaby != null && sn.startsWith("B")) {
            PeeAlarmDevice device = monitorBaby.getPeeAlarmDevice();
            if (value != null) {
                // A 4-byte frame starting with 0 holds wetness data; a what=1 message then redraws
                // at once instead of waiting for the 3 s timer.
                if (value[0] == 0 && value.length == 4) {
                    BleDeviceDataManager.getInstance().analysisWetData(device, value);
                    monitorBaby.setPeeAlarmDevice(device);
                    updateMonitorBaby(monitorBaby);

                    Message message = new Message();
                    message.what = 1;
                    mhandler.sendMessage(message);
                }

                // A 20-byte frame starting with 1 goes to analysisPeeData with the whole
                // MonitorBaby.
                if (value[0] == 1 && value.length == 20) {
                    //有人尿床
                    BleDeviceDataManager.getInstance().analysisPeeData(value, monitorBaby);
                }
            }
        }
    }

    @Override
    public boolean onAutoConnect() {
        // The service calls this to reconnect; the return value tells it whether any connect
        // request was made.
        return reConnect();
    }
}
