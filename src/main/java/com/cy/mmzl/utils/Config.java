package com.cy.mmzl.utils;

/**
 * App settings: the server address, the API URLs (SERVER + "/mmzl/v1/" + the name in lower case), the
 * preferences file name and the shared "a ring is playing" flag.
 */
public class Config {
	/** The API server; the system property mmzl.server overrides it. MotherHttpReq re-points every URL at it. */
	public static String SERVER = System.getProperty("mmzl.server", "http://127.0.0.1:8360");
	/** The SharedPreferences file of the app. */
	public static final String PACKET_NAME = "com.cy.mmzl";
	/** True while an alarm screen plays its ring, so a second one stays silent. */
	public static boolean isPlaying = false;

	public static final String LOGIN = url("login");
	public static final String LOGINTHIRD = url("loginthird");
	public static final String LOGINOUT = url("loginout");
	public static final String REGISTER = url("register");
	public static final String REGISTER3RD = url("register3rd");
	public static final String ACCOUNTCHECK = url("accountcheck");
	public static final String FORGINPWD = url("forginpwd");
	public static final String MODIFYPWD = url("modifypwd");
	public static final String GETTHIRDSTATUS = url("getthirdstatus");
	public static final String BINDACCOUNT = url("bindaccount");
	public static final String UNBINDACCOUNT3RD = url("unbindaccount3rd");
	public static final String ISOTHERLOGIN = url("isotherlogin");
	public static final String BINDINGOTHERLOGIN = url("bindingotherlogin");
	public static final String GETINFO = url("getinfo");
	public static final String EDITINFO = url("editinfo");
	public static final String FEEDBACK = url("feedback");
	public static final String SCORE = url("score");
	public static final String SHOP = url("shop");
	public static final String ACTIVITY = url("activity");
	public static final String BABYLIST = url("babylist");
	public static final String GETBABY = url("getbaby");
	public static final String ADDBABY = url("addbaby");
	public static final String EDITBABY = url("editbaby");
	public static final String DELETEBABY = url("deletebaby");
	public static final String BINDDEVICE = url("binddevice");
	public static final String UNBINDDEVICE = url("unbinddevice");
	public static final String GETFAMILY = url("getfamily");
	public static final String ADDFAMILY = url("addfamily");
	public static final String ADDFAMILYCONFIRM = url("addfamilyconfirm");
	public static final String REMOVEFAMILY = url("removefamily");
	public static final String MONITORINFO = url("monitorinfo");
	public static final String BATCHSUBMITPEEALARM = url("batchsubmitpeealarm");
	public static final String ZNK_SUBMIT = url("znk_submit");
	public static final String GETPEEDATA = url("getpeedata");
	public static final String BABYPEECOUNT = url("babypeecount");
	public static final String GETPEESTATISTIC = url("getpeestatistic");
	public static final String GETRANK = url("getrank");
	public static final String GETTHEMECLASSIFY = url("getthemeclassify");
	public static final String SETVACCINE = url("setvaccine");

	private static String url(String name) {
		return SERVER + "/mmzl/v1/" + name;
	}
}
