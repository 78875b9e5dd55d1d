/*
 * Application subclass that sets up process-wide services and holds the signed-in user's session,
 * user and baby details. On start it sets the log flags, initialises JPush and the toast helper,
 * records itself in static fields, configures the image loader and starts the BLE service. Each
 * string setting is cached in a field and backed by private SharedPreferences named
 * Config.PACKET_NAME: getters reload an empty field, and setters write the field and then commit
 * synchronously. Login and baby-change setters send broadcasts. Changing the mobile number or
 * logging out posts a message to mHandler, which sets the JPush alias. Logout also clears the
 * alarms and the BLE service state.
 */
package com.cy.mmzl.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cy.mmzl.ble.FzBleService;
import com.cy.mmzl.broadcast.AlarmReceiver;
import com.cy.mmzl.db.AlarmDBHelper;
import com.cy.mmzl.utils.Config;
import com.fz.utils.FzConfig;
import com.fz.utils.LogUtils;
import com.fz.utils.SystemUtils;
import com.fz.utils.ToastUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * The static getInstance() and applicationContext let code without a Context reach preferences,
 * broadcasts and alarms through this object.
 */
public class MyApplication extends Application {
	/**
	 * Set in onCreate, which Android calls once per process before any activity or service is
	 * created.
	 */
	private static MyApplication instance;
	/**
	 * In-memory copies of the stored strings. A null or empty value makes the matching getter read
	 * SharedPreferences again.
	 */
	private String CurrentSession;
	private String CurrentMobile;
	private String CurrentUserID;
	private String CurrentBabyName;
	private String CurrentBabyID;
	private String CurrentBabyBirthday;
	private String CurrentBabyRelation;
	private String CurrentBabyContact;
	/**
	 * The notice getters always return the stored preference and overwrite these fields with it,
	 * so the fields are not read on their own.
	 */
	private boolean IsMusicNotice;
	private boolean IsShakeNotice;
	private boolean IsMsgNotice;
	private boolean IsProtectNotice;
	private String MainContacter;
	
	/**
	 * Used by logout to cancel alarms and available to static helpers that have no Context.
	 */
	public static Context applicationContext;
	private String TAG = "Myapplication";
	
	@Override
	public void onCreate() {
		super.onCreate();
		 FzConfig.Log.isPoint=false;
		 FzConfig.Log.isDubug=true;
	   JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
	   // JPush must be initialised here, before any alias message posted to mHandler calls
	   // setAlias.
	   JPushInterface.init(this);     		// 初始化 JPush
	   ToastUtils.init(this);
		instance = this;
		applicationContext = this;
		initImageLoader(getApplicationContext());
		// The sensor service runs for the whole app, before MonitorFragment becomes its delegate.
		startService(new Intent(this, FzBleService.class));
	}
	
	
	/**
	 * @Description:初始化ImageLoader
	 * @param context 用于获取缓存目录和构建配置
	 * @return void
	 */
	public static void initImageLoader(Context context) {
		// Image files are cached in a directory named by the relative path ady/Cache, resolved by
		// StorageUtils from this context.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"ady/Cache");
		Log.e("cacheDir", cacheDir.getPath());

		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// NORM_PRIORITY (5) minus 2 gives loader threads priority 3, below the UI thread, and the
		// pool runs at most 3 downloads at once.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.threadPoolSize(3);
		try {
			// Held to the 50 MiB, 100 files and MD5 names set below, which the builder applies only
			// to a disk cache of its own making.
			config.diskCache(new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 100));
		} catch (IOException e) {
			// The LruDiskCache constructor throws IOException when it cannot open its store in
			// cacheDir. The fallback cache in the same directory has no size or file-count limit.
			config.diskCache(new UnlimitedDiskCache(cacheDir));
		}
		// Only one decoded size of each image URI is kept in memory; decoding it at another size
		// replaces the earlier entry.
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		config.diskCacheFileCount(100);
		// 10 * 1024 * 1024 bytes = 10 MiB LRU cache of decoded bitmaps.
		config.memoryCache(new LruMemoryCache(10 * 1024 * 1024));
		config.memoryCacheSizePercentage(20);
		// LIFO loads the most recently requested image first, so images for the current screen
		// come before ones queued earlier.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}
	
	/**
	 * Returns the object recorded in onCreate. The null branch only runs if this is called before
	 * onCreate has run.
	 */
	public static MyApplication getInstance() {
		if(instance==null) instance = new MyApplication();
		return instance;
	}

	
	
	
	
	/**--------JPUSH begin-------*/
	
	private static final int MSG_SET_TAGS = 1;
	/**
	 * The Handler binds to the looper of the thread constructing the Application, the main thread.
	 * Each MSG_SET_TAGS message carries the alias string in msg.obj.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_TAGS:
				LogUtils.d(TAG, "Set tags in handler.");
				// The alias is the mobile number from setCurrentMobile, or "" from logout. The
				// result arrives in mTagsCallback.
				JPushInterface.setAlias(getApplicationContext(), (String)msg.obj, mTagsCallback);
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};
	
	/**
	 * Code 0 means success and does nothing. Code 6002 is a timeout and gets a retry. Any other
	 * code is only logged.
	 */
	private TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
            case 0:
                break;
                
            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                LogUtils.i(TAG, logs );
                if (SystemUtils.isNetworkAvailable(getInstance())) {
                	// The same alias is posted again after 1000 * 60 = 60,000 ms. While the
                	// network stays up, each further timeout schedules another retry a minute
                	// later.
                	mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, alias), 1000 * 60);
				} else {
					LogUtils.i(TAG, "No network");
				}
                break;
            
            default:
                logs = "Failed with errorCode = " + code;
                LogUtils.e(TAG, logs);
            }
        }
        
    };


 /**--------JPUSH end-------*/			
	
	
	public String getCurrentUserID() {
		// Lazy load: the first call after start or logout reads the stored value. A stored ""
		// leaves the field empty, so the next call reads the preferences again.
		if(TextUtils.isEmpty(CurrentUserID)){
		    SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
			CurrentUserID = settingPreferences.getString("CurrentUserID", "");
		}
		return CurrentUserID;
	}


	/**
	 * Updates the field first, so getters see the new value even if the write fails. The return
	 * value is commit()'s result, true when the preferences were written.
	 */
	public boolean setCurrentUserID(String currentUserID) {
		System.out.println(currentUserID + "发送广播的 id值");
		this.CurrentUserID = currentUserID;
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		return settingPreferences.edit().putString("CurrentUserID", currentUserID).commit();
	}


	public String getCurrentBabyName() {
		if(TextUtils.isEmpty(CurrentBabyName)){
		    SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
			CurrentBabyName = settingPreferences.getString("CurrentBabyName", "");
		}
		return CurrentBabyName;
	}


	public boolean setCurrentBabyName(String currentBabyName) {
		this.CurrentBabyName = currentBabyName;
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		return settingPreferences.edit().putString("CurrentBabyName", currentBabyName).commit();
	}


	public String getCurrentBabyBirthday() {
		if(TextUtils.isEmpty(CurrentBabyBirthday)){
		    SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
			CurrentBabyBirthday = settingPreferences.getString("CurrentBabyBirthday", "");
		}
		return CurrentBabyBirthday;
	}


	public boolean setCurrentBabyBirthday(String currentBabyBirthday) {
		this.CurrentBabyBirthday = currentBabyBirthday;
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		return settingPreferences.edit().putString("CurrentBabyBirthday", currentBabyBirthday).commit();
	}


	public String getCurrentBabyContact() {
		if(TextUtils.isEmpty(CurrentBabyContact)){
		    SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
			// This default is "1", unlike the "" default of the other string settings.
			CurrentBabyContact = settingPreferences.getString("CurrentBabyContact", "1");
		}
		return CurrentBabyContact;
	}


	public boolean setCurrentBabyContact(String currentBabyContact) {
		this.CurrentBabyContact = currentBabyContact;
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		return settingPreferences.edit().putString("CurrentBabyContact", currentBabyContact).commit();
	}


	public String getCurrentBabyRelation() {
		if(TextUtils.isEmpty(CurrentBabyRelation)){
		    SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
			CurrentBabyRelation = settingPreferences.getString("CurrentBabyRelation", "");
		}
		return CurrentBabyRelation;
	}


	public boolean setCurrentBabyRelation(String currentBabyRelation) {
		this.CurrentBabyRelation = currentBabyRelation;
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		return settingPreferences.edit().putString("CurrentBabyRelation", currentBabyRelation).commit();
	}


	public String getCurrentBabyID() {
		if(TextUtils.isEmpty(CurrentBabyID)){
		    SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
			CurrentBabyID = settingPreferences.getString("CurrentBabyID", "");
		}
		return CurrentBabyID;
	}


	/**
	 * Receivers that call getCurrentBabyID get the new ID, because the field is set before the
	 * broadcast and the getter returns a non-empty field without reading preferences.
	 */
	public boolean setCurrentBabyID(String currentBabyID) {
		this.CurrentBabyID = currentBabyID;
		
		Intent intent = new Intent("com.by.cy.actionbabychange");  
		sendBroadcast(intent);
		
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		return settingPreferences.edit().putString("CurrentBabyID", currentBabyID).commit();
	}


	public String getCurrentSession() {
		if(TextUtils.isEmpty(CurrentSession)){
		    SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
			CurrentSession = settingPreferences.getString("CurrentSession", "");
		}
		return CurrentSession;
	}


	/**
	 * Uses the same login action as setCurrentMobile, so setting both fires the broadcast twice.
	 */
	public boolean setCurrentSession(String currentSession) {
		this.CurrentSession = currentSession;
		Intent intent = new Intent("com.by.cy.actionlogin");  
		sendBroadcast(intent);
		
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		return settingPreferences.edit().putString("CurrentSession", currentSession).commit();
	}


	public String getCurrentMobile() {
		if(TextUtils.isEmpty(CurrentMobile)){
		    SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
			CurrentMobile = settingPreferences.getString("CurrentMobile", "");
		}
		return CurrentMobile;
	}


	public boolean setCurrentMobile(String currentMobile) {
		this.CurrentMobile = currentMobile;
		Intent intent = new Intent("com.by.cy.actionlogin");  
		sendBroadcast(intent);
		// The alias update is queued on mHandler and runs on a later pass of the main loop, not
		// inside this call.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, currentMobile));
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		return settingPreferences.edit().putString("CurrentMobile", currentMobile).commit();
	}


	/**
	 * Re-reads the preference on every call and defaults to true when the setting has never been
	 * saved.
	 */
	public boolean isIsMusicNotice() {
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		IsMusicNotice = settingPreferences.getBoolean("IsMusicNotice", true);
		return IsMusicNotice;
	}


	public void setIsMusicNotice(boolean isMusicNotice) {
		this.IsMusicNotice = isMusicNotice;
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		settingPreferences.edit().putBoolean("IsMusicNotice", isMusicNotice).commit();
	}
	
	
	public void setMusicIndex(String index) {
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		settingPreferences.edit().putString("MusicIndex", index).commit();
	}
	
	/**
	 * Returns the stored index string, or "1" if none was ever saved.
	 */
	public String getMusicIndex() {
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		return settingPreferences.getString("MusicIndex", "1");
	}
	
	/**
	 * Logged in means the session string is non-empty. After logout the session is stored as "",
	 * so this returns false.
	 */
	public  boolean isLogin(){
		return !TextUtils.isEmpty(getCurrentSession());
	}


	/**
	 * Defaults to false, unlike the music and message notices, which default to true.
	 */
	public boolean isIsShakeNotice() {
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		IsShakeNotice = settingPreferences.getBoolean("IsShakeNotice", false);
		return IsShakeNotice;
	}


	public void setIsShakeNotice(boolean isShakeNotice) {
		this.IsShakeNotice = isShakeNotice;
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		settingPreferences.edit().putBoolean("IsShakeNotice", isShakeNotice).commit();
	}


	public boolean isIsMsgNotice() {
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		IsMsgNotice = settingPreferences.getBoolean("IsMsgNotice", true);
		return IsMsgNotice;
	}


	public void setIsMsgNotice(boolean isMsgNotice) {
		this.IsMsgNotice = isMsgNotice;
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		settingPreferences.edit().putBoolean("IsMsgNotice", isMsgNotice).commit();
	}


	public boolean isIsProtectNotice() {
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		IsProtectNotice = settingPreferences.getBoolean("IsProtectNotice", false);
		return IsProtectNotice;
	}


	public void setIsProtectNotice(boolean isProtectNotice) {
		this.IsProtectNotice = isProtectNotice;
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		settingPreferences.edit().putBoolean("IsProtectNotice", isProtectNotice).commit();
	}
	
	
	public void setSensitivity(int mProgress) {
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		settingPreferences.edit().putInt("Sensitivity", mProgress).commit();
	}


	/**
	 * Raw progress value for the settings slider, 50 when never saved.
	 */
	public int getSensitivityProgress() {
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		return settingPreferences.getInt("Sensitivity", 50);
	}
	
	
	
	/**
	 * Maps the saved progress to a level: no saved value gives 8, below 33 gives 10, 33 to 65
	 * gives 8, and 66 or more gives 5. For example, 20 gives 10, 50 gives 8 and 70 gives 5. The
	 * slider default of 50 and the missing-value case both give 8.
	 */
	public int getSensitivity() {
		int s=8;
		SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
		int srcP = settingPreferences.getInt("Sensitivity", -1);
		if (srcP==-1) {
			return s;
		}
		if (srcP<33) {
			s=10;
		}else if (srcP>=66) {
			s=5;
		}
		return s;
	}
	
	/**
	 * Clears every stored string key and its cached field, resets the JPush alias to empty,
	 * removes scheduled and saved alarms, and resets the BLE service if it is running.
	 */
	public void logout(){
	    SharedPreferences settingPreferences = getSharedPreferences(Config.PACKET_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = settingPreferences.edit();
	    edit.putString("CurrentBabyID", "");
	    edit.putString("CurrentUserID", "");
	    edit.putString("CurrentSession", "");
	    edit.putString("CurrentMobile", "");
		edit.putString("CurrentBabyName", "");
		edit.putString("CurrentBabyBirthday", "");
		edit.putString("CurrentBabyContact", "");
		edit.putString("CurrentBabyRelation", "");
		  // The fields are nulled so the next getter reads the "" committed below instead of
		  // returning the old user's values.
		  this.CurrentBabyBirthday=null;
			 this.CurrentBabyContact=null;
			 this.CurrentBabyID=null;
			 this.CurrentBabyName=null;
		 this.CurrentBabyRelation=null;
	     this.CurrentMobile=null;
	     this.CurrentSession=null;
	     this.CurrentUserID=null;
	    // commit() writes all eight keys at once before the alias reset and alarm cleanup run.
	    edit.commit();
	    // An empty alias detaches this device from the old mobile number. A timeout on this call
	    // is retried like any other alias.
	    mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, ""));
	    //清空所有闹钟
	    AlarmReceiver.cancelAlarms(applicationContext);
	  //清空数据库闹钟
	    AlarmDBHelper db = new AlarmDBHelper(this);
	    // Cancelling the scheduled alarms and deleting the stored ones together leaves no alarm to
	    // be rescheduled from the database.
	    db.deleteAllAlarms();
	    // The BLE service instance can be null, for example if the service is not running, so it
	    // is checked before clearAll.
	    if (FzBleService.getInstance()!=null) {
	    	FzBleService.getInstance().clearAll();
	    }
	}
}
