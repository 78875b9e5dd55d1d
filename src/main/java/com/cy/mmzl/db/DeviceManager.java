/*
 * Keeps Device rows in a FinalDb database, along with an in-memory list of them. The list is
 * loaded on the first getInstance call. getAllDevices returns it as is, and addDevice reloads it
 * from the database after each save.
 */
package com.cy.mmzl.db;

import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.bean.Device;
import com.fz.afinal.FinalDb;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
	private FinalDb mDb;
	private List<Device> mDatas = new ArrayList<Device>();

	private DeviceManager(){
		mDb = FinalDb.create(MyApplication.applicationContext, true);
	}
	
	public void addDevice(Device device){
		// A device already in the cached list, compared by equals, is not saved again.
		if (!mDatas.contains(device)) {
			mDb.save(device);
			mDatas = findAll();
		}
	}
	
	public List<Device> getAllDevices(){
		return mDatas;
	}

	public List<Device> findAll(){
		return mDb.findAll(Device.class);
	}

	private static DeviceManager instance;
	public static DeviceManager getInstance() {
		if (instance == null) {
			instance = new DeviceManager();
			instance.mDatas = instance.findAll();
		}
		return instance;
	}
}
