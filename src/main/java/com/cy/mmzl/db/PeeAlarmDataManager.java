/*
 * Stores pee alarm records per account and baby in a FinalDb table, and uses isDel as upload
 * state: "0" means pending and "1" means uploaded. addDatas saves the records not yet stored. When
 * any record is pending, it asks BleDeviceDataManager to post all pending records for that baby.
 * The success callback of that post calls logicDelete on each record. On the first getInstance
 * call, uploaded records created before today are deleted.
 */
package com.cy.mmzl.db;

import android.text.TextUtils;

import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.bean.PeeAlarmData;
import com.cy.mmzl.bean.ble.MonitorBaby;
import com.fz.afinal.FinalDb;
import com.fz.utils.DateTimeUtils;

import java.util.List;

public class PeeAlarmDataManager {

	private FinalDb mDb;
	private List<PeeAlarmData> mDatas;

	/**
	 * 构造函数，初始化数据库
	 */
	private PeeAlarmDataManager() {
		mDb = FinalDb.create(MyApplication.applicationContext, true);
	}
			
	// 使用单例方式获取尿尿报警数据管理器实例
	private static PeeAlarmDataManager instance;

	public static PeeAlarmDataManager getInstance() {
		if (instance == null) {
			instance = new PeeAlarmDataManager();
			instance.deleteAllDataWithoutToday();
		}
		return instance;
	}
	
	public boolean addDatas(List<PeeAlarmData> datas, MonitorBaby baby){
		// Locking the shared instance stops two packets for one baby from both passing the
		// contains check and saving the same record.
		synchronized(this){
			boolean newPee = false;
			boolean upload = false;
			mDatas = findBabyData(baby);
			for(int i=0; i<datas.size(); i++){
				PeeAlarmData data = datas.get(i);
				// When the query returns null, nothing is saved and the method returns false.
				if (mDatas!=null && !mDatas.contains(data)) {
					mDb.save(data);
					newPee = true; //有新的尿尿报警才通知
				}
				// An incoming record with isDel "0" triggers an upload even if it was already
				// stored. The return value still reports only newly saved records.
				if ("0".equals(data.getIsDel())) {
					//有尿检需要上传
					upload = true;
				}
			}
			if(newPee || upload){
				uploadData(baby);
			}
			return newPee;
		}
	}
	
	private List<PeeAlarmData> findAllNeedUpload(String babyid){
		// With an empty baby id, this returns every pending record for the current account.
		if (TextUtils.isEmpty(babyid)) {
			return  mDb.findAllByWhere(PeeAlarmData.class,"isDel = '0' and account='"+escape(MyApplication.getInstance().getCurrentUserID())+"'");
		}else{
			return mDb.findAllByWhere(PeeAlarmData.class, "isDel = '0' and babyid='"+escape(babyid)+"' and account='"+escape(MyApplication.getInstance().getCurrentUserID())+"'");
		}
	}
	
	public void uploadData(MonitorBaby baby){
		List<PeeAlarmData> datas = findAllNeedUpload(baby);
		if (datas!=null && datas.size()>0) {
			BleDeviceDataManager.getInstance().uploadData(datas);
		}
	}

	private List<PeeAlarmData> findAllNeedUpload(MonitorBaby baby){
		return mDb.findAllByWhere(PeeAlarmData.class,"isDel = '0' and account='"+escape(MyApplication.getInstance().getCurrentUserID())+"' and babyid='"+escape(baby.getBabyid())+"'");
	}

	private List<PeeAlarmData> findBabyData(MonitorBaby baby){
		return mDb.findAllByWhere(PeeAlarmData.class,"account='"+escape(MyApplication.getInstance().getCurrentUserID())+"' and babyid='"+escape(baby.getBabyid())+"'");
	}
	
	/**
	 * Keeps the row but sets isDel "1", so it drops out of pending queries. The purge on a later
	 * first getInstance call can then remove it.
	 */
	public void logicDelete(PeeAlarmData data){
		data.setIsDel("1");
		mDb.update(data);
	}
	
	private void deleteAllDataWithoutToday(){
		// createDate is compared as yyyy-MM-dd text against today; records still pending upload
		// are kept, whatever their date.
		mDb.deleteByWhere(PeeAlarmData.class, " createDate != '"+DateTimeUtils.getNowTime("yyyy-MM-dd")+"' and isDel = '1'");
	}

	// 转义单引号，用于拼接到带引号的SQL条件中
	private static String escape(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
