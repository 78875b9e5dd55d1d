/*
 * Full-screen alarm reminder that turns the screen on over the lock screen, shows the caption and
 * the zero-padded time from the intent, broadcasts an update action, and plays a looping tone
 * chosen by the "ring" code. Playback is coordinated through the shared static Config.isPlaying,
 * so a second reminder does not start a tone while one is already sounding, and through a
 * call-state listener that stops the tone during calls. The reminder is also posted back to the
 * server, with up to three retries. After 60 seconds the wake-related window flags are cleared,
 * and onDestroy releases the player and resets the shared flag.
 */
package com.cy.mmzl.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.bean.Alarms;
import com.cy.mmzl.db.AlarmDBHelper;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;

import java.util.Calendar;

/**
 * 闹钟提醒界面
 */
public class AlarmDetailsActivity extends BaseDialogActivity {
	public final String TAG = getClass().getSimpleName();

	@ViewInject(id = R.id.dialog_button1)
	private TextView mButton;

	@ViewInject(id = R.id.dialog_positive)
	private TextView mPositiveButton;

	@ViewInject(id = R.id.dialog_negative)
	private TextView mNegativeButton;

	@ViewInject(id = R.id.dialog_message)
	private TextView mMessage;

	@ViewInject(id = R.id.dialog_title)
	private TextView mTitle;

	@ViewInject(id = R.id.dialog_bottom1)
	private LinearLayout mBottom1;
	@ViewInject(id = R.id.dialog_bottom)
	private LinearLayout mBottom;
	private TelephonyManager mManager;
	private PhoneStateListener mListener;

	private PowerManager.WakeLock mWakeLock;
	/**
	 * Delay in milliseconds before the runnable posted in fzOnCreate clears the wake-related
	 * window flags.
	 */
	private static final int WAKELOCK_TIMEOUT = 60 * 1000;
	
	private MotherHttpReq mReq;

	/** 闹钟到来时播放的音乐 */
	private MediaPlayer mPlayer;

	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		// These flags let the dialog appear over the keyguard, turn the screen on and keep it on
		// until they are cleared 60 seconds later.
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
								| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
								| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
								| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.dialog_mother);
		mManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The call-state listener stops the tone during a call and may start it once the line is
		// idle. onDestroy stops the listening.
		mManager.listen(mListener = new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
		mReq=new MotherHttpReq();
		String remindCaption = getIntent().getStringExtra("name");
		mTitle.setText("闹钟提醒");
		int timeHour = getIntent().getIntExtra("timeHour", 0);
		int timeMinute = getIntent().getIntExtra("timeMinute", 0);
		String alarmTone = getIntent().getStringExtra("alarmTone");
		String ring = getIntent().getStringExtra("ring");
		String babyName = getIntent().getStringExtra("babyname");
		// A missing or empty ring code falls back to "15", which plays the same tone as the
		// default branch.
		if(TextUtils.isEmpty(ring)){
			ring = "15";
		}
		// For example, hour 7 and minute 5 give "07 : 05" under the caption.
		mMessage.setText(remindCaption + "\n"
				+ String.format("%02d : %02d", timeHour, timeMinute));

		// Stops the tone without clearing Config.isPlaying; onDestroy resets that flag when the
		// activity ends.
		mPositiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPlayer.stop();
				finish();
			}
		});

		mNegativeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mPlayer.stop();
						Config.isPlaying=false;
						finish();
					}
				});
		// Same as the negative button, but any exception from stopping is caught and ignored.
		mButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							mPlayer.stop();
							Config.isPlaying=false;
							finish();
						} catch (Exception e) {
							
						}
						
							
					}
				});
		// 进行更新操作
		Intent newIntent = new Intent(AlarmDBHelper.ACTION_UPDATE);
		sendBroadcast(newIntent);
		mPlayer = new MediaPlayer();
		try{
			mPlayer.release(); // replaced below by the player of the chosen tone
			// Codes "10" to "15" pick one of six raw tones, and any other code gets the "15" tone.
			// If MediaPlayer.create fails it returns null, so setLooping throws and the catch
			// below skips playback.
			switch (ring) {
			case "10":
				mPlayer = MediaPlayer.create(AlarmDetailsActivity.this, R.raw.alarm0);
				break;
			case "11":
				mPlayer = MediaPlayer.create(AlarmDetailsActivity.this, R.raw.alarm1);
				break;
			case "12":
				mPlayer = MediaPlayer.create(AlarmDetailsActivity.this, R.raw.alarm2);
				break;
			case "13":
				mPlayer = MediaPlayer.create(AlarmDetailsActivity.this, R.raw.water);
				break;
			case "14":
				mPlayer = MediaPlayer.create(AlarmDetailsActivity.this, R.raw.threed);
				break;
			case "15":
				mPlayer = MediaPlayer.create(AlarmDetailsActivity.this, R.raw.do_you_like_me);
				break;
			default:
				mPlayer = MediaPlayer.create(AlarmDetailsActivity.this, R.raw.do_you_like_me);
				break;
			}
			mPlayer.setLooping(true);
			// The tone starts only when no call is active and no other alarm is sounding.
			// Otherwise the listener may start it once the line turns idle.
			if (mManager.getCallState() == TelephonyManager.CALL_STATE_IDLE&&!Config.isPlaying) {
				mPlayer.start();
				hasPlayed = true;
				Config.isPlaying=true;
			} 
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Reports this reminder once per creation; failures retry through retry().
		removeAlarm();
		
		 Runnable releaseWakelock = new Runnable() {
             @Override
             public void run() {
                 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                 if (mWakeLock != null && mWakeLock.isHeld()) {
                     mWakeLock.release();
                 }
             }
         };
         // The handler is created on the main thread, so the flags are cleared on the UI thread
         // after WAKELOCK_TIMEOUT.
         new Handler().postDelayed(releaseWakelock, WAKELOCK_TIMEOUT);
		
	}
	
	 /**
	  * Shows the single-button bottom bar and hides the two-button one.
	  */
	 @Override
	    protected void initView() {
	        super.initView();
	        mBottom.setVisibility(View.GONE);
	        mBottom1.setVisibility(View.VISIBLE);
	    }


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// If the screen is off, a bright wake lock with ACQUIRE_CAUSES_WAKEUP is acquired and
		// released at once to turn it on. The new intent's extras do not change the shown message,
		// because getIntent is not replaced.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (!pm.isScreenOn()) {
			PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
			wl.acquire();
			wl.release();
		}

	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener, releases the player and clears the shared flag so the next
		// alarm can sound.
		mManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
		if (mPlayer != null) {
			if (mPlayer.isPlaying())
				mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		Config.isPlaying = false;
	}

	/**
	 * 修改闹钟状态
	 */
	private void removeAlarm() {
        // remind_time uses today's date with the intent's hour and minute. Calendar months are
        // 0-based, hence the +1; for hour 7 and minute 5 the time part is "7:05:00", with the hour
        // not zero-padded.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, getIntent().getIntExtra("timeHour", 0));
        calendar.set(Calendar.MINUTE, getIntent().getIntExtra("timeMinute", 0));
        final JSONParams params = new JSONParams(true);
        params.put("babyid", getIntent().getStringExtra("babyid"));
        // The event type defaults to 1 and is sent as a string.
        params.put("remind_event", getIntent().getIntExtra("remindEvent", 1) + "");
        params.put("remind_caption", getIntent().getStringExtra("name"));
        params.put("remind_time", calendar.get(Calendar.YEAR) + "-"
                + String.format("%02d", calendar.get(Calendar.MONTH) + 1) + "-"
                + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)) + " "
                + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + String.format("%02d", calendar.get(Calendar.MINUTE)) + ":00");

        mReq.post("http://zapi.mamazhiliao.com/mmzl/v1/uploadbabyremind",
        		params, new MotherCallBack<Alarms>(AlarmDetailsActivity.this) {
                            @Override
                            public void onSuccess(FzHttpResponse<Alarms> response) {
                                super.onSuccess(response);
                                // Any flag other than "0" and "9910" counts as a failure and
                                // triggers a retry, just as a network failure does.
                                if (!response.getFlag().equals("0")
                                        && !response.getFlag().equals("9910")) {
                                	retry();
                                }
                            }
                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                retry();
                            }
                        });
    }
	/**
	 * Counts re-sends. Because the check runs before the increment, at most three retries follow
	 * the first post, so there are four requests in all.
	 */
	int retry = 0;

	private void retry() {
		if (retry < 3) {
			removeAlarm();
			retry++;
		}
	}

	/**
	 * Set on the first start of the tone, so an idle call state never restarts a tone that has
	 * already played.
	 */
	private boolean hasPlayed = false;

	/**
	 * 用来电监听来作为铃声控制的判断开关
	 */
	class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				//在这里需要对在来电、呼出延迟响闹钟作出判断
				if (!hasPlayed && mPlayer != null && !mPlayer.isPlaying()) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(!Config.isPlaying && mPlayer != null){
								mPlayer.start();
								Config.isPlaying=true;
								hasPlayed = true;
							}
						}
					}, 1000);
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
			// Outgoing or ringing calls stop the tone and free the shared flag. Since hasPlayed
			// stays true, the tone is not resumed after the call.
			case TelephonyManager.CALL_STATE_RINGING:
				if (mPlayer != null && mPlayer.isPlaying()) {
					mPlayer.stop();
					Config.isPlaying=false;
				}
				break;
			}

			super.onCallStateChanged(state, incomingNumber);
		}
	}
}
