/*
 * Collects shared Bluetooth constants: sensor sensitivity levels, an error message, key names, the
 * GATT service, characteristic and descriptor UUIDs, and broadcast action names with the extra key
 * for their payload. It declares no methods; code reads the values by name or by implementing the
 * interface.
 */
package com.cy.mmzl.ble;

/**
 * 蓝牙各种常量类
 */
public interface BleConstants {
    /** 传感器灵敏度常量定义*/
	public static final byte SENSITIVITY_LOWER = (byte)5;
	/**
	 * The three levels are byte values in ascending order: low 5, middle 8, high 10.
	 */
	public static final byte SENSITIVITY_MIDDLE = (byte)8;
	public static final byte SENSITIVITY_HIGHT = (byte)10;

    /** 提示常量定义 */
    public static final String TIP_BLE_ADAPTER_INIT_ERROR = "蓝牙适配器初始化失败";

	/**
	 * Key names whose string values equal the constant names.
	 */
	public static final String CURRENT_PEE_DEV_SN = "CURRENT_PEE_DEV_SN"; // 当前设备编码
	public static final String STATUS = "STATUS"; //状态

    /********** UUID常量定义 **********/
    /** 服务UUID */
    public static final String BLE_UUID_SERVICE = "DE40FEE8-B5A3-F393-E0A9-E50E24DCCA9E";

    /** 特征UUID */
    public static final String BLE_UUID_CHARACTERISTIC_READ = "DE40FECD-B5A3-F393-E0A9-E50E24DCCA9E";
    /**
     * The read, indication and write characteristic UUIDs differ from the service UUID only in the
     * first group and share all remaining groups.
     */
    public static final String BLE_UUID_CHARACTERISTIC_INDICATION = "DE40FECC-B5A3-F393-E0A9-E50E24DCCA9E";
    public static final String BLE_UUID_CHARACTERISTIC_WRITE = "DE40FECB-B5A3-F393-E0A9-E50E24DCCA9E";

    /** 描述UUID */
    public static final String BLE_UUID_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /********** 广播常量定义 **********/
    // GATT监控广播
    public static final String BC_BLE_ACTION_GATT_CONNECTED = "com.fz.ble.bc.ACTION_GATT_CONNECTED";
    /**
     * All action strings share one prefix and differ only in the suffix, so receivers must filter
     * on the exact action; payloads travel under the BC_BLE_DATA extra.
     */
    public static final String BC_BLE_ACTION_GATT_DISCONNECTED = "com.fz.ble.bc.ACTION_GATT_DISCONNECTED";
    public static final String BC_BLE_ACTION_GATT_SERVICES_DISCOVERED = "com.fz.ble.bc.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String BC_BLE_ACTION_DATA_AVAILABLE = "com.fz.ble.bc.DATA_AVAILABLE";
    public static final String BC_BLE_ACTION_DATA_WRITE = "com.fz.ble.bc.DATA_WRITE";
    public static final String BC_BLE_ACTION_DATA_READ = "com.fz.ble.bc.DATA_READ";
    public static final String BC_BLE_ACTION_DATA_READ_RSSI = "com.fz.ble.bc.DATA_READ_RSSI";

    // 广播传输常量
    public static final String BC_BLE_DATA = "BLE_BC_DATA";
}
