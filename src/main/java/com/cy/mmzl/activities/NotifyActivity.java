/*
 * Alerts for one baby on a dialog screen whose title and message come from the TITLE and MSG
 * intent extras. Sound, status-bar notification and vibration are each switched on by its own
 * MyApplication setting. A phone-state listener stops the ring during calls and replays it at most
 * once when the line goes idle. Closing stops sound and vibration and finishes. onDestroy
 * unregisters the listener, releases the player and clears the pee warning stored for the babyid
 * extra.
 */
package com.cy.mmzl.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.bean.Ring;
import com.cy.mmzl.db.BleDeviceDataManager;
import com.fz.afinal.annotation.view.ViewInject;

public class NotifyActivity extends BaseDialogActivity {

	/**
	 * Public static keys that fzOnCreate and initView read back from the intent.
	 */
	public static String TITLE_KEY = "TITLE";
	public static String MSG_KEY = "MSG";

	@ViewInject(id = R.id.title)
	private TextView mTitle;

	@ViewInject(id = R.id.msg)
	private TextView mMsg;

	@ViewInject(id = R.id.close)
	private Button mClose;

	private MediaPlayer mp;
    private Vibrator vibrator;
    private NotificationManager nm;
    /**
     * Defaults to "" but is replaced by the babyid extra, which can be null. onDestroy passes it
     * to clearPeeWarn.
     */
    private String mBabyId = "";
    /**
     * Set once the delayed idle start has run, whether or not the ring started, so later idle
     * events schedule nothing.
     */
    private boolean hasPlayed = false;
    @Override
    protected void fzOnCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notify);
        mTitle.setText(getIntent().getStringExtra(TITLE_KEY));
        mMsg.setText(getIntent().getStringExtra(MSG_KEY));
        mBabyId = getIntent().getStringExtra("babyid");
        // Call-state changes drive the ring. It stops while a call rings or is active and may
        // restart when the line goes idle. onDestroy stops the listening.
        mManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        mManager.listen(mListener = new MyPhoneStateListener(),
                PhoneStateListener.LISTEN_CALL_STATE);
    }

	@Override
	protected void initEvent() {
		mClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
            // Stops and releases the player and cancels vibration. Nulling mp makes the release in
            // onDestroy skip it.
            try {
                if(mp!=null){
                    if (mp.isPlaying()) {
                        mp.stop();
                    }
                    mp.release();
                    mp = null;
                }

                if (vibrator!=null){
                    vibrator.cancel();
                    vibrator = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
			finish();
			break;

		default:
			break;
		}

	}

	@Override
    protected void onDestroy() {
        // The listener is unregistered here, so call-state events stop reaching a destroyed
        // screen.
        mManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
        try {
            if(mp!=null){
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mp.release();
                mp = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears this baby's pee warning on every destroy, whether or not the close button was
        // used.
        BleDeviceDataManager.getInstance().clearPeeWarn(mBabyId);
        super.onDestroy();
    }

    private TelephonyManager mManager;
    private PhoneStateListener mListener;
	@Override
	protected void initView() {
		// The ring is chosen by the stored music index. The player is created even when music
		// notice is off.
		mp = MediaPlayer.create(this,
				Ring.getResIdByRingID(MyApplication.getInstance().getMusicIndex()));
        if(MyApplication.getInstance().isIsMusicNotice()) {
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });

            // Plays only when fewer than two pee warnings are stored: sizes 0 and 1 ring, 2 or
            // more stay silent.
            if (BleDeviceDataManager.getInstance().peeWarnAlarm.size() < 2)
                mp.start();
        }
		
		if(MyApplication.getInstance().isIsMsgNotice()){
		 	String service = Context.NOTIFICATION_SERVICE;
	        nm = (NotificationManager) getSystemService(service);
	        Notification n = new Notification();
	        n.icon = R.drawable.ic_launcher;
	        n.tickerText = "妈妈知了提醒您";//下拉状态栏显示的信息
	        n.when = System.currentTimeMillis();//设置时间发生时间
            Intent intent = new Intent();
            // The PendingIntent wraps an empty Intent with request code 0.
            PendingIntent pi = PendingIntent.getActivity(this, 0,
                    intent, 0);
	        n.setLatestEventInfo(this, getIntent().getStringExtra(TITLE_KEY),//拉开后显示的新息
	                getIntent().getStringExtra(MSG_KEY), pi);
	        // A fixed id of 1 means each later alert replaces the earlier one in the status bar
	        // instead of adding another.
	        nm.notify(1, n);//发动一个id为1的通知 自定义这个数
		}
		
		if(MyApplication.getInstance().isIsShakeNotice()){
			vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);    
			// Values alternate wait and vibrate in milliseconds: four 400 ms pulses after 100 ms
			// gaps, 2000 ms in all. The -1 plays the pattern once without repeating.
			long[] pattern = {100, 400, 100, 400,100, 400, 100, 400}; // 停止 开启 停止 开启
			vibrator.vibrate(pattern, -1);
		}
		MyApplication.getInstance().isIsProtectNotice();
		 super.initView();
	}

    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:// 空闲

                    if(!hasPlayed && MyApplication.getInstance().isIsMusicNotice()){
                        try {
                            if (mp != null){
                                if (!mp.isPlaying()){
                                    // The start is delayed 1000 ms, and the task rechecks mp and
                                    // the warning count because the close button may have released
                                    // the player in the meantime.
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            if(mp != null && BleDeviceDataManager.getInstance().peeWarnAlarm.size() < 2)
                                                mp.start();
                                            hasPlayed = true;
                                        }
                                    }, 1000);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:// 接听
                case TelephonyManager.CALL_STATE_RINGING:// 响铃
                    try {
                        // Prepared again after the stop, so the restart after the call can play.
                        if (mp != null && mp.isPlaying()) {
                            mp.stop();
                            mp.prepare();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // The base listener is called after the ring has been handled.
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
