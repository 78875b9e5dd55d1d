/*
 * Shows a lost-device alert whose title and message come from the TITLE_KEY and MSG_KEY extras.
 * Depending on MyApplication's settings it also plays a sound, posts a status-bar notification and
 * vibrates. A call-state listener registered in fzOnCreate stops the sound while a call rings or
 * is active and replays it after the line goes idle. The close button and onDestroy release and
 * null the player; onDestroy also unregisters the listener and clears the lost warning for the
 * "babyid" extra.
 */
package com.cy.mmzl.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import com.cy.mmzl.db.BleDeviceDataManager;
import com.fz.afinal.annotation.view.ViewInject;

public class LostNotifyActivity extends MotherActivity {

	@ViewInject(id = R.id.title)
	private TextView mTitle;

	@ViewInject(id = R.id.close)
	private Button mClose;

	/**
	 * Public keys that callers use for the title and message extras.
	 */
	public static String TITLE_KEY = "TITLE";
	public static String MSG_KEY = "MSG";

	@ViewInject(id = R.id.msg)
	private TextView mMsg;
	private NotificationManager nm;
	private MediaPlayer mp;
	private TelephonyManager mManager;
	private PhoneStateListener mListener;
	private String mBabyId = "";
	private boolean hasPlayed = false;
	private Vibrator vibrator;

	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notify);
		mTitle.setText(getIntent().getStringExtra(TITLE_KEY));
		mMsg.setText(getIntent().getStringExtra(MSG_KEY));
		mBabyId = getIntent().getStringExtra("babyid");
		mManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The listener object is kept so onDestroy can unregister that same instance with
		// LISTEN_NONE.
		mManager.listen(mListener = new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void initEvent() {
		mClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			try {
				if (mp != null) {
					if (mp.isPlaying())
						mp.stop();
					// mp is nulled, so neither onDestroy nor a replay after a call touches the released
					// player.
					mp.release();
					mp = null;
				}
				// Only set when the shake notice is on; otherwise there is nothing to cancel.
				if (vibrator != null) {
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
		// Unregistered first, so no call-state change can restart the player while it is being
		// released.
		mManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
		try {
			if (mp != null) {
				if (mp.isPlaying())
					mp.stop();
				mp.release();
				mp = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clears the warning for the id from the extras; mBabyId is null when the extra is absent.
		BleDeviceDataManager.getInstance().clearLostWarn(mBabyId);
		super.onDestroy();
	}

	@Override
	protected void initView() {
		// Created even when the sound notice is off, so close and onDestroy always have a player
		// to release.
		mp = MediaPlayer.create(this, R.raw.lost);
		if (MyApplication.getInstance().isIsMusicNotice()) {
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}

			});
			// Plays only while fewer than two lost warnings are held: a size of 1 plays, a size of
			// 2 stays silent.
			if (BleDeviceDataManager.getInstance().lostWarnAlarm.size() < 2)
				mp.start();
		}
		if (MyApplication.getInstance().isIsMsgNotice()) {
			nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = new Notification();
			n.icon = R.drawable.ic_launcher; // 在状态栏的图标
			n.tickerText = "妈妈知了提醒您"; // 显示的通知文字
			n.when = System.currentTimeMillis(); // 立即发生此通知
			Intent it = new Intent();
			// An empty Intent with request code 0 and no flags is attached to the notification.
			PendingIntent pi = PendingIntent.getActivity(this, 0, it, 0);
			n.setLatestEventInfo(this, getIntent().getStringExtra(TITLE_KEY), getIntent().getStringExtra(MSG_KEY), pi);
			// Id 1 is fixed, so each new alert replaces the previous notification.
			nm.notify(1, n);
		}

		if (MyApplication.getInstance().isIsShakeNotice()) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// 振动的频率数组
			long[] pattern = { 100, 400, 100, 400, 100, 400, 100, 400 }; // OFF/ON/OFF/ON...
			vibrator.vibrate(pattern, -1);

		}
		if (MyApplication.getInstance().isIsProtectNotice()) {
		}

		super.initView();
	}

	class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: // 空闲状态
				// With the sound notice on, hasPlayed limits the replay to once: 1000 ms after the
				// first idle state, later idle states do nothing.
				if (!hasPlayed && MyApplication.getInstance().isIsMusicNotice()) {
					try {
						if (mp != null) {
							if (!mp.isPlaying()) {
								// Waits 1000 ms after the call ends and checks mp and the warning
								// count again before starting.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {

										if (mp != null && BleDeviceDataManager.getInstance().lostWarnAlarm.size() < 2)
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
			case TelephonyManager.CALL_STATE_OFFHOOK: // 通话状态
			case TelephonyManager.CALL_STATE_RINGING: // 响铃状态
				try {
					if (mp != null) {
						// Prepared again after the stop, so the replay after the call can play.
						if (mp.isPlaying()) {
							mp.stop();
							mp.prepare();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}
}
