/*
 * Turns raw BLE packets from a pee-alarm device into app data, and builds the packets sent back to
 * it. Read and wet packets fill a PeeAlarmDevice. Pee packets become PeeAlarmData records that go
 * to PeeAlarmDataManager.addDatas. That method stores the new records and may call back into
 * uploadData, which posts every pending record for the baby in one batch. A successful post
 * logically deletes the sent records and refreshes the monitor screen. Pee and lost alerts open an
 * activity at most once per baby, until the matching clear method is called.
 */
package com.cy.mmzl.db;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cy.mmzl.activities.LostNotifyActivity;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.activities.NotifyActivity;
import com.cy.mmzl.bean.PeeAlarmData;
import com.cy.mmzl.bean.ble.MonitorBaby;
import com.cy.mmzl.bean.ble.PeeAlarmDevice;
import com.cy.mmzl.fragment.MonitorFragment;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.utils.DateTimeUtils;
import com.fz.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BleDeviceDataManager {

	private static final byte DATA_TYPE_WET = 0x00;
	private static final byte DATA_TYPE_PEE = 0x01;
	private static BleDeviceDataManager instance; 
	/**
	 * These are static, so the last versions read from any device are visible app-wide; they stay
	 * -1 until analysisReadData sets them.
	 */
	public static int CurrentSoftVersion = -1;
	public static int CurrentDeviceVersion = -1;

	private MotherHttpReq mReq;
	private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Byte 0 is the software version and byte 1 the device version, both read as signed bytes;
	 * only the software version is copied into cfg. A null or empty packet returns null instead of
	 * cfg, so callers must check the result.
	 */
	public PeeAlarmDevice analysisReadData(PeeAlarmDevice cfg, byte[] bs) {
		if (bs==null || bs.length==0) {
			cfg = null;
		}else{
			CurrentSoftVersion = bs[0];
			CurrentDeviceVersion = bs[1];
			cfg.setDevVersion(CurrentSoftVersion);
		}
		return cfg;
	}
	
	/**
	 * Byte 0 is skipped; bytes 1 to 3 give the wet state, sensitivity and power, so the packet
	 * needs at least four bytes. A null or empty packet returns null.
	 */
	public PeeAlarmDevice analysisWetData(PeeAlarmDevice cfg, byte[] bs) {
		if (bs==null || bs.length==0) {
			cfg = null;
		}else{
			cfg.setWet(bs[1]);
			cfg.setSensitivity(bs[2]);
			cfg.setPower(bs[3]);
		}
		return cfg;
	}

	
	/**
	 * Reads the first four bytes as a little-endian int, so {0x01, 0x02, 0x00, 0x00} gives 0x0201
	 * = 513. The masks stop sign extension of negative bytes from setting higher bits.
	 */
	private int bytesToInt(byte[] bytes) {
		int addr = bytes[0] & 0xFF;
		addr |= ((bytes[1] << 8) & 0xFF00);
		addr |= ((bytes[2] << 16) & 0xFF0000);
		addr |= ((bytes[3] << 24) & 0xFF000000);
		return addr;
	}
	
	/**
	 * Builds a 9-byte packet: header 0xff, command 0x06, the sensitivity, then the phone's local
	 * time. The year is sent as year minus 2000, so 2000 + n is sent as n. The month is sent as 1
	 * to 12, because Calendar counts months from 0.
	 */
	public static byte[] getBleWriteData(byte sensitivity) {
		Calendar c = Calendar.getInstance();
		byte year = (byte) (c.get(Calendar.YEAR) - 2000);
		byte month = (byte) (c.get(Calendar.MONTH) + 1);
		byte day = (byte) c.get(Calendar.DAY_OF_MONTH);
		byte hour = (byte) c.get(Calendar.HOUR_OF_DAY);
		byte minute = (byte) c.get(Calendar.MINUTE);
		byte second = (byte) c.get(Calendar.SECOND);
		byte[] data = new byte[] { (byte) 0xff, (byte) 0x06, sensitivity,
				year, month, day, hour,
				minute, second };
		return data;
	}

	/**
	 * The packet holds only header 0xff and command 0x01; the other seven bytes stay zero.
	 */
	public byte[] updateFirmware(int sens){
		byte [] mCfgData = new byte[9];
		mCfgData[0]= (byte)0xff;
		mCfgData[1]= (byte)0x01;
		return mCfgData;
	}
	
	public List<PeeAlarmData> uploadQue = new ArrayList<PeeAlarmData>();
	public static boolean isUploading = false;
	/**
	 * Posts the records as one batch: session and babyid at the top level, plus a peealarm array
	 * of humi, temperature and alarmtime. babyid comes only from the first record, so the list
	 * should hold one baby's records, as PeeAlarmDataManager.uploadData supplies. With no network
	 * nothing is sent, and the records keep isDel "0", so a later call sends them again.
	 */
	public void uploadData(final List<PeeAlarmData> datas){
		if (!SystemUtils.isNetworkAvailable(MyApplication.getInstance())) {
			return;
		}
		//批量上传
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			json.put("session", MyApplication.getInstance().getCurrentSession());
			for(int i=0; i<datas.size(); i++){
				PeeAlarmData alarm = datas.get(i);
				JSONObject pee = new JSONObject();
				if (i==0) {
					json.put("babyid", alarm.getBabyid());
				}
				pee.put("humi", alarm.getHumi());
				pee.put("temperature", alarm.getTemperature());
				pee.put("alarmtime", alarm.getAlarmtime());			
				array.put(pee);
			}		
			json.put("peealarm", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONParams params = new JSONParams(json.toString());
		mReq.post(Config.BATCHSUBMITPEEALARM, params, new MotherCallBack<PeeAlarmData>(MyApplication.getInstance().getApplicationContext()) {
					@Override
					public void onSuccess(FzHttpResponse<PeeAlarmData> response) {
						try {
						// Flag "0" means success. Only then are the sent records marked isDel "1"
						// so they are not sent again, and the monitor data reloaded; any other
						// flag leaves them pending.
						if(response.getFlag().equals("0")){//表示成功
							for(int i=0; i<datas.size(); i++){
								PeeAlarmData alarm = datas.get(i);
								PeeAlarmDataManager.getInstance().logicDelete(alarm);
							}
							MonitorFragment.getInstance().initMonitorData();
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
	 * Byte 19 holds the record count, so the packet needs at least 20 bytes. Bytes 1 to 3 hold the
	 * year's last two digits, the month and the day. From byte 4 on, each record takes three
	 * bytes: hour, minute, second. For example, a count of 2 reads bytes 4 to 6 and 7 to 9. Every
	 * record shares the packet's date.
	 */
	public void analysisPeeData(byte[] bs, MonitorBaby baby){
		if (baby==null) {
			return;
		}
		int count = bs[19];
		Log.e("进入了尿尿分析:", "进入了尿尿分析 宝宝ID="+baby.getBabyid());
		
		if (TextUtils.isEmpty(baby.getBabyid())) {
			return;
		}

		// A count of 0 is read as 5, which covers bytes 4 to 18: the five slots before the count
		// byte.
		if (count == 0) {
			count = 5;
		} 
		String year = "20" + bs[1];
		String month = String.format("%02d", bs[2]);
		String day = String.format("%02d", bs[3]);

		List<PeeAlarmData> datas = new ArrayList<PeeAlarmData>();
		String accountString = MyApplication.getInstance().getCurrentUserID();
		for (int i = 0; i < count; i++) {
			PeeAlarmData peeAlarmData = new PeeAlarmData();
			// createDate is today, which PeeAlarmDataManager uses to purge older uploaded rows.
			// isDel "0" marks the record as pending upload.
			peeAlarmData.setCreateDate(DateTimeUtils.getNowTime("yyyy-MM-dd"));
			peeAlarmData.setTemperature("0");
			peeAlarmData.setHumi("0");
			peeAlarmData.setIsDel("0");
			peeAlarmData.setBabyid(baby.getBabyid());
			peeAlarmData.setAccount(accountString);
			String hour = String.format("%02d",bs[4 + 3 * i]);
			String minute = String.format("%02d",bs[4 + 3 * i + 1]);
			String second = String.format("%02d",bs[4 + 3 * i + 2]);
			peeAlarmData.setAlarmtime(year + "-" + month + "-" + day + " "
						+ hour + ":" + minute + ":" + second);
			Log.e("进入了尿尿分析:", "报警时间:" + peeAlarmData.getAlarmtime());
			datas.add(peeAlarmData);
		}
		// addDatas returns true only when at least one record was not already among the stored
		// rows, so a repeated packet raises no new alert.
		boolean isPee = PeeAlarmDataManager.getInstance().addDatas(datas, baby);
		if (isPee) {
			notifyPee(baby.getBabyid(), baby.getBabyName());
		}
	}
	
	/**
	 * Holds the baby ids whose pee alert has been shown; an id blocks further alerts until
	 * clearPeeWarn removes it.
	 */
	public List<String> peeWarnAlarm = new ArrayList<String>();
	
	public void notifyPee(String babyID, String name){
		Log.e("尿尿通知：", "宝宝="+name);
		if (!peeWarnAlarm.contains(babyID)){
			Intent i = new Intent(MyApplication.getInstance(), NotifyActivity.class);
			i.putExtra(NotifyActivity.TITLE_KEY, "妈妈知了提醒您");
			i.putExtra(NotifyActivity.MSG_KEY, name+" 尿尿了, 请及时更换纸尿片!");
			i.putExtra("babyid", babyID);
			// The activity is started from the application context, not from an activity, which
			// requires FLAG_ACTIVITY_NEW_TASK.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    MyApplication.getInstance().startActivity(i);
		    peeWarnAlarm.add(babyID);
		}
	}
	
	public void clearPeeWarn(String babyID){
		peeWarnAlarm.remove(babyID);
	}
	
	public List<String> lostWarnAlarm = new ArrayList<String>();
	
	/**
	 * Follows the same once-per-baby rule as notifyPee, using lostWarnAlarm. If starting the
	 * activity throws, the id is not recorded, so the next call tries again.
	 */
	public void notifyLost(String babyID, String name){
		if (!lostWarnAlarm.contains(babyID)){
			try {
				Intent i = new Intent(MyApplication.getInstance(), LostNotifyActivity.class);
				i.putExtra(LostNotifyActivity.TITLE_KEY, "妈妈知了提醒您");
				i.putExtra(LostNotifyActivity.MSG_KEY, name+" 超出了安全距离");
				i.putExtra("babyid", babyID);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    MyApplication.getInstance().startActivity(i);
			    lostWarnAlarm.add(babyID);
			} catch (Exception e) {
			}
		}
	}
	
	public void clearLostWarn(String babyID){
		lostWarnAlarm.remove(babyID);
	}

	private BleDeviceDataManager(){
	}

	/**
	 * Creates the instance and its MotherHttpReq on the first call. Later calls return the same
	 * object, so the alert lists and the request object are shared.
	 */
	public static BleDeviceDataManager getInstance() {
		if (instance == null) {
			instance = new BleDeviceDataManager();
			instance.mReq = new MotherHttpReq();
		}
		return instance;
	}
}
