package com.cy.mmzl;

import static com.cy.mmzl.AppRun.call;
import static com.cy.mmzl.AppRun.click;
import static com.cy.mmzl.AppRun.dialogButton;
import static com.cy.mmzl.AppRun.idle;
import static com.cy.mmzl.AppRun.text;
import static com.cy.mmzl.AppRun.toast;
import static com.cy.mmzl.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cy.mmzl.activities.DeviceMgrActivity;
import com.cy.mmzl.activities.LostNotifyActivity;
import com.cy.mmzl.activities.MainActivity;
import com.cy.mmzl.activities.MallActivity;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.activities.MyBabyActivity;
import com.cy.mmzl.activities.NotifyActivity;
import com.cy.mmzl.activities.SettingActivity;
import com.cy.mmzl.bean.PeeAlarmData;
import com.cy.mmzl.db.BleDeviceDataManager;
import com.cy.mmzl.db.PeeAlarmDataManager;
import com.cy.mmzl.bean.ble.MonitorBaby;
import com.cy.mmzl.bean.ble.PeeAlarmDevice;
import com.cy.mmzl.ble.FzBleService;
import com.cy.mmzl.fragment.MonitorFragment;
import com.cy.mmzl.view.ProgressBar;
import com.fz.afinal.FinalDb;
import com.fz.baseview.wheelview.WheelVerticalView;
import com.fz.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import sensor.Sensor;

@RunWith(RobolectricTestRunner.class)
public class MonitorJobsTest {
	static final String MAC = "F0:0D:00:00:00:01";
	Sensor sensor;
	String babyId, sn;
	final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void phone() throws Exception {
		// what a new process would not have: an earlier test's alarm store and alarms, settings receivers, stalled animations
		reset(PeeAlarmDataManager.class, "instance");
		reset(BleDeviceDataManager.class, "instance");
		reset(LocalBroadcastManager.class, "mInstance");
		reset(ValueAnimator.class, "sAnimations", "sDelayedAnims", "sPendingAnimations");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		for (int raw : new int[] { R.raw.mama, R.raw.lost })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
					Uri.parse("android.resource://com.cy.mmzl/" + raw)), new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	static void reset(Class<?> c, String... names) throws Exception {
		for (String n : names) {
			Field f = c.getDeclaredField(n);
			f.setAccessible(true);
			if (f.get(null) instanceof ThreadLocal<?> t)
				t.remove();
			else
				f.set(null, null);
		}
	}

	/** Set-up on the server: an account with the baby 小米 (with a sensor BN.. bound if bound); then its login. */
	MainActivity start(boolean bound, int version) {
		String phone = AppRun.newPhone();
		sensor = new Sensor(MAC, sn = "BN" + phone.substring(3), version);
		JSONObject p = new JSONObject();
		p.put("session", AppRun.register(phone));
		p.put("name", "小米");
		p.put("sex", "男");
		p.put("birthday", "2026-06-01");
		p.put("relationship", "妈妈");
		p.put("babyid", babyId = call("addbaby", p).getJSONObject("data").getString("babyid"));
		if (bound) {
			p.put("devsn", sn);
			p.put("devaddress", MAC);
			call("binddevice", p);
		}
		MainActivity main = AppRun.login(phone);
		waitFor(() -> MonitorFragment.getInstance() != null && MonitorFragment.getInstance().getMonitorBabyByBabyID(babyId) != null);
		return main;
	}

	MainActivity connected() {
		MainActivity main = start(true, 40);
		connect();
		return main;
	}

	PeeAlarmDevice device() {
		return MonitorFragment.getInstance().getMonitorBabyByBabyID(babyId).getPeeAlarmDevice();
	}

	/** The sensor advertises while the monitor's reconnect alarm goes off, until the app has set it up. */
	void connect() {
		linkUntil(() -> sensor.indicating && device().isConnected() && device().getDevVersion() != -1);
	}

	void linkUntil(BooleanSupplier done) {
		waitFor(() -> {
			sensor.advertise();
			ShadowAlarmManager am = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
			for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms())
				if ("MMZL_ACTION_AlarmNotification".equals(shadowOf(a.operation).getSavedIntent().getAction()))
					am.fireAlarm(a);
			idle();
			return done.getAsBoolean();
		});
	}

	/** Real time passes (the app times links by the wall clock). */
	static void linkedAWhile() throws InterruptedException {
		Thread.sleep(2100);
	}

	static void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		idle();
	}

	/** A call rings during the alarm screen a's sound (a player that, as a phone's, rejects calls in a wrong state) and ends; 2 s pass. */
	ShadowTelephonyManager phoneCall(Activity a) {
		shadowOf(players.get(players.size() - 1)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		ShadowTelephonyManager phone = shadowOf(a.getSystemService(TelephonyManager.class));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		later(2);
		return phone;
	}

	static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** The activity the app started last from outside an activity (alarms), with its controller. */
	static <T extends Activity> ActivityController<T> alarm(Class<T> type) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
		idle();
		return c;
	}

	List<PeeAlarmData> stored() {
		return FinalDb.create(MyApplication.applicationContext, true).findAllByWhere(PeeAlarmData.class, "babyid='" + babyId + "'");
	}

	boolean uploaded(int n) {
		List<PeeAlarmData> rows = stored();
		return rows.size() == n && rows.stream().allMatch(r -> "1".equals(r.getIsDel()));
	}

	JSONObject server(String segment) {
		JSONObject p = new JSONObject();
		p.put("session", MyApplication.getInstance().getCurrentSession());
		p.put("babyid", babyId);
		p.put("date", LocalDate.now().toString());
		return call(segment, p);
	}

	static int resId(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Job 1: the app runs the BLE service; the monitor loads the babies, keeps the main contact's, monitors their "B" sensors. */
	@Test
	public void monitorLoadsTheMainContactsBabies() {
		// another account's baby 大宝 that this user joins as family (not main contact), and a baby with a foreign sensor
		JSONObject o = new JSONObject();
		o.put("session", AppRun.register(AppRun.newPhone()));
		MainActivity main = start(true, 40);
		o.put("name", "大宝");
		o.put("sex", "女");
		o.put("birthday", "2025-01-01");
		o.put("babyid", call("addbaby", o).getJSONObject("data").getString("babyid"));
		o.put("account", MyApplication.getInstance().getCurrentMobile());
		o.put("relationship", "姑姑");
		call("addfamily", o);
		JSONObject me = new JSONObject();
		me.put("session", MyApplication.getInstance().getCurrentSession());
		me.put("babyid", o.getString("babyid"));
		me.put("confirm", "1");
		call("addfamilyconfirm", me);
		me.put("name", "二宝");
		me.put("sex", "女");
		me.put("birthday", "2026-01-01");
		me.put("babyid", call("addbaby", me).getJSONObject("data").getString("babyid"));
		me.put("devsn", "XN0002");
		call("binddevice", me);

		assertNotNull(FzBleService.getInstance());
		assertEquals(babyId, MyApplication.getInstance().getCurrentBabyID());
		assertEquals("小米", text(main, R.id.title));
		MonitorBaby mi = MonitorFragment.getInstance().getMonitorBabyByBabyID(babyId);
		assertEquals(Arrays.asList(sn), mi.getDevSNs());
		// the baby list reloads (as the baby screen does): 二宝 is monitored without a sensor, 大宝 is not
		click(main, R.id.title_back);
		AppRun.follow(main, MyBabyActivity.class);
		waitFor(() -> MonitorFragment.getInstance().getMonitorBabyByBabyID(me.getString("babyid")) != null);
		assertTrue(MonitorFragment.getInstance().getMonitorBabyByBabyID(me.getString("babyid")).getDevSNs().isEmpty());
		assertNull(MonitorFragment.getInstance().getMonitorBabyByBabyID(o.getString("babyid")));
		assertEquals(Arrays.asList(sn), MonitorFragment.getInstance().getAllMonitorDeviceSN());
		connect();
	}

	/** Job 2: the baby screen's "添加设备" scans, lists the sensor by its SN, and a tap binds it; the monitor then connects it. */
	@Test
	public void bindScannedSensor() {
		MainActivity main = start(false, 40);
		click(main, R.id.title_back);
		MyBabyActivity my = AppRun.follow(main, MyBabyActivity.class);
		ListView babies = ((PullToRefreshListView) my.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> babies.getAdapter().getCount() > 1);
		click(babies.getAdapter().getView(1, null, babies).findViewById(R.id.add_device));
		Intent next = shadowOf(my).getNextStartedActivity();
		assertEquals(babyId, next.getStringExtra("babyId"));
		ActivityController<DeviceMgrActivity> c = Robolectric.buildActivity(DeviceMgrActivity.class, next).setup();
		DeviceMgrActivity mgr = c.get();
		idle();
		assertEquals("停止", text(mgr, R.id.stop_scan));
		sensor.advertise();
		sensor.advertise();
		idle();
		ListView list = ((PullToRefreshListView) mgr.findViewById(R.id.listview)).getRefreshableView();
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(sn, ((TextView) row.findViewById(R.id.device_name)).getText().toString());
		list.performItemClick(row, 1, 1);
		waitFor(mgr::isFinishing);
		assertEquals("绑定成功", toast());
		c.pause().stop().destroy();
		JSONObject dev = server("babylist").getJSONArray("data").getJSONObject(0).getJSONArray("devlist").getJSONObject(0);
		assertEquals(sn, dev.getString("devsn"));
		assertEquals(MAC, dev.getString("devaddress"));
		new Instrumentation().callActivityOnResume(my);
		waitFor(() -> sensor.indicating && device().isConnected());
		assertEquals(Arrays.asList(sn), MonitorFragment.getInstance().getMonitorBabyByBabyID(babyId).getDevSNs());
	}

	/**
	 * Job 3: a bound sensor that drops is connected again once it is seen (reconnect alarm, scans), also after a
	 * connect attempt was closed (as at a logout) or a link whose service discovery hung was torn down; a close
	 * leaves no entry, and the closed main screen no alarm receiver.
	 */
	@Test
	public void reconnectsAfterDrop() {
		MainActivity main = connected();
		assertTrue(FzBleService.getInstance().getBleDeviceInfoByAddr(MAC).isConnected());
		sensor.drop();
		idle();
		sensor.advertise();
		FzBleService.getInstance().connectByDevSn(sn);
		FzBleService.getInstance().clearAll();
		idle();
		assertFalse(device().isConnected());
		assertFalse(sensor.live(10, 90));
		connect();
		assertTrue(FzBleService.getInstance().getBleDeviceInfoByAddr(MAC).isConnected());
		assertTrue(sensor.live(10, 90));
		sensor.stuck = true;
		sensor.drop();
		linkUntil(() -> device().isConnected());
		click(main, R.id.title_back);
		AppRun.follow(main, MyBabyActivity.class);
		waitFor(() -> !device().isConnected());
		sensor.stuck = false;
		connect();
		FzBleService.getInstance().closeBySn(sn);
		assertNull(FzBleService.getInstance().getBleDeviceInfoByAddr(MAC));
		new Instrumentation().callActivityOnDestroy(main);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(r -> r.intentFilter.hasAction("MMZL_ACTION_AlarmNotification")));
	}

	/** Job 4: on connect the sensor gets the sensitivity and clock and sends indications; the version is read; Settings re-sends sensitivity. */
	@Test
	public void configuresSensorOnConnect() {
		MainActivity main = connected();
		assertEquals(8, sensor.sensitivity);
		assertTrue(Math.abs(ChronoUnit.SECONDS.between(sensor.clock, LocalDateTime.now())) < 120);
		assertEquals(40, device().getDevVersion());
		click(main, R.id.title_right_tv);
		SettingActivity set = AppRun.follow(main, SettingActivity.class);
		assertEquals("v40", text(set, R.id.setting_deviceversion));
		SeekBar bar = set.findViewById(R.id.seekbar);
		bar.setProgress(20);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle();
		assertEquals("弱", text(set, R.id.sens_desc));
		assertEquals(10, sensor.sensitivity);
		sensor.drop();
		idle();
		sensor.sensitivity = 8;
		connect();
		assertEquals(10, sensor.sensitivity);
	}

	/** Job 5: live packets show wetness on the gauge and the battery level (liveStateBands: its icon and the signal). */
	@Test
	public void showsLiveState() {
		MainActivity main = connected();
		later(3);
		assertTrue(sensor.live(45, 60));
		later(7);
		assertEquals(45f, ((ProgressBar) main.findViewById(R.id.data_progress)).getCurrentProgress(), 0.01);
		assertEquals("电池电量 60%", text(main, R.id.power));
		assertEquals(8, device().getSensitivity());
	}

	/** Battery icon and signal bar bands, at their edges. */
	@Test
	public void liveStateBands() {
		MainActivity main = connected();
		TextView power = main.findViewById(R.id.power);
		int[][] cases = { { 76, -80, R.drawable.ic_battery100, 4 }, { 75, -81, R.drawable.ic_battery75, 3 },
				{ 26, -100, R.drawable.ic_battery50, 2 }, { 25, -101, R.drawable.ic_battery25, 1 },
				{ 0, -111, R.drawable.ic_battery0, 0 } };
		int[] bars = { R.id.signal1, R.id.signal2, R.id.signal3, R.id.signal4 };
		for (int[] c : cases) {
			sensor.rssi = c[1];
			sensor.live(0, c[0]);
			idle();
			assertEquals(c[2], shadowOf(power.getCompoundDrawables()[2]).getCreatedFromResId());
			for (int i = 0; i < 4; i++)
				assertEquals(c[1] + " bar " + i, i < c[3] ? R.drawable.ic_signal_yes : R.drawable.ic_signal_no,
						resId(main.findViewById(bars[i])));
		}
	}

	/** Job 6: a pee packet is stored, alarmed (sound, notification), uploaded and marked; a re-sent time is kept once. */
	@Test
	public void peeAlarm() {
		MainActivity main = connected();
		LocalDateTime first = LocalDate.now().atTime(0, 5, 9);
		sensor.pee(first);
		idle();
		ActivityController<NotifyActivity> c = alarm(NotifyActivity.class);
		assertEquals("小米 尿尿了, 请及时更换纸尿片!", text(c.get(), R.id.msg));
		assertTrue(players.get(players.size() - 1).isPlaying());
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		assertEquals("妈妈知了提醒您", shadowOf(nm).getAllNotifications().get(0).tickerText);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class)).isVibrating());
		waitFor(() -> uploaded(1));
		assertEquals(first.toString().replace('T', ' '), stored().get(0).getAlarmtime());
		waitFor(() -> "1".equals(text(main, R.id.today_peecount)));
		// a call stops the ring, which plays again a second after it; closed, the alarm no longer follows calls
		ShadowTelephonyManager phone = phoneCall(c.get());
		assertTrue(players.get(players.size() - 1).isPlaying());
		click(c.get(), R.id.close);
		c.pause().stop().destroy();
		assertEquals(PhoneStateListener.LISTEN_NONE, phone.getEventFlags());
		// the next packet carries both times: only the new one is stored, uploaded and alarmed; closed right after a call
		sensor.pee(first.plusHours(1));
		idle();
		c = alarm(NotifyActivity.class);
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		c.pause().stop().destroy();
		later(2);
		waitFor(() -> uploaded(2));
		assertEquals(2, server("getpeedata").getJSONArray("data").size());
		waitFor(() -> "2".equals(text(main, R.id.today_peecount)));
	}

	/** Pee and live packets as decoded: count 0 means 5, times zero-padded, other lengths or types ignored. */
	@Test
	public void packetDecoding() {
		connected();
		MyApplication.getInstance().setIsMusicNotice(false);
		MyApplication.getInstance().setIsMsgNotice(false);
		MyApplication.getInstance().setIsShakeNotice(true);
		byte[] five = { 1, 26, 3, 4, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 0 };
		sensor.send(Arrays.copyOf(five, 19));
		sensor.send(new byte[] { 0, 50, 8, 70, 0 });
		sensor.send(new byte[] { 2, 50, 8, 70 });
		idle();
		assertEquals(0, device().getWet());
		assertEquals(0, stored().size());
		sensor.send(five);
		idle();
		ActivityController<NotifyActivity> c = alarm(NotifyActivity.class);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class)).isVibrating());
		assertFalse(players.get(players.size() - 1).isPlaying());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
		waitFor(() -> uploaded(5));
		List<String> times = new ArrayList<>();
		for (PeeAlarmData d : stored())
			times.add(d.getAlarmtime());
		assertEquals(Arrays.asList("2026-03-04 01:02:03", "2026-03-04 04:05:06", "2026-03-04 07:08:09",
				"2026-03-04 10:11:12", "2026-03-04 13:14:15"), times);
		c.pause().stop().destroy();
		five[19] = 2;
		five[4] = 23;
		sensor.send(five);
		idle();
		waitFor(() -> uploaded(6));
		assertEquals("2026-03-04 23:02:03", stored().get(5).getAlarmtime());
		sensor.send(new byte[] { 0, 50, 5, 70 });
		idle();
		assertEquals(50, device().getWet());
		assertEquals(5, device().getSensitivity());
		assertEquals(70, device().getPower());
	}

	/** Job 7: with the protect notice on, a sensor connected for a while that drops raises the lost alarm. */
	@Test
	public void lostAlarm() throws Exception {
		MainActivity main = connected();
		click(main, R.id.title_right_tv);
		SettingActivity set = AppRun.follow(main, SettingActivity.class);
		click(set, R.id.protect_default);
		assertEquals("警告", dialogText(R.id.dialog_title));
		assertTrue(MyApplication.getInstance().isIsProtectNotice());
		sensor.live(30, 80);
		linkedAWhile();
		sensor.drop();
		later(1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		later(3);
		ActivityController<LostNotifyActivity> c = alarm(LostNotifyActivity.class);
		assertEquals("小米 超出了安全距离", text(c.get(), R.id.msg));
		assertTrue(players.get(players.size() - 1).isPlaying());
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		assertEquals("妈妈知了提醒您", shadowOf(nm).getAllNotifications().get(0).tickerText);
		assertEquals(0, device().getPower());
		waitFor(() -> "电池电量 0%".equals(text(main, R.id.power)));
		// the sound plays again after a call; closed, the alarm no longer follows calls
		ShadowTelephonyManager phone = phoneCall(c.get());
		assertTrue(players.get(players.size() - 1).isPlaying());
		click(c.get(), R.id.close);
		c.pause().stop().destroy();
		assertEquals(PhoneStateListener.LISTEN_NONE, phone.getEventFlags());
	}

	/** No lost alarm for a short link, a link back within 3 s, or with the protect notice off; no sound when it is off. */
	@Test
	public void lostAlarmRules() throws Exception {
		connected();
		MyApplication.getInstance().setIsProtectNotice(true);
		sensor.drop();
		later(4);
		connect();
		linkedAWhile();
		sensor.drop();
		later(1);
		connect();
		later(4);
		MyApplication.getInstance().setIsProtectNotice(false);
		sensor.live(30, 80);
		linkedAWhile();
		sensor.drop();
		later(4);
		assertEquals(0, device().getPower());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// with the sound off the alarm stays silent, also when a phone call ends
		MyApplication.getInstance().setIsProtectNotice(true);
		MyApplication.getInstance().setIsMusicNotice(false);
		connect();
		linkedAWhile();
		sensor.drop();
		later(4);
		phoneCall(alarm(LostNotifyActivity.class).get());
		assertFalse(players.get(players.size() - 1).isPlaying());
	}

	/** Job 8: the diaper size and count entry, the monitor's figures, and the shop link. */
	@Test
	public void figuresAndDiapers() {
		MainActivity main = connected();
		waitFor(() -> "无".equals(text(main, R.id.size)));
		assertEquals("0", text(main, R.id.remainder));
		click(main, R.id.znkmsg);
		assertEquals("尺码、尿裤数量", dialogText(R.id.dialog_title));
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelVerticalView) d.findViewById(R.id.size)).setCurrentItem(2);
		((WheelVerticalView) d.findViewById(R.id.num)).setCurrentItem(4);
		dialogButton(R.id.dialog_positive);
		waitFor(() -> "L".equals(text(main, R.id.size)));
		assertEquals("5", text(main, R.id.remainder));
		assertEquals("0", text(main, R.id.today_peecount));
		sensor.pee(LocalDateTime.now().withNano(0).plusSeconds(2));
		waitFor(() -> "4".equals(text(main, R.id.remainder)));
		assertEquals(NotifyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", text(main, R.id.today_peecount));
		assertEquals("1", text(main, R.id.daycount));
		JSONObject info = server("monitorinfo").getJSONObject("data");
		assertEquals("L", info.getString("zlsize"));
		click(main, R.id.monitor_cloth);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent mall = shadowOf(main).getNextStartedActivity();
		assertEquals(MallActivity.class.getName(), mall.getComponent().getClassName());
		assertTrue(mall.getStringExtra("url").contains("/pages/shop.html"));
	}

	/** Job 9a: the factory reset from Settings resets the sensor, sets its clock again and keeps indications on. */
	@Test
	public void factoryReset() {
		MainActivity main = connected();
		sensor.clock = null;
		click(main, R.id.title_right_tv);
		SettingActivity set = AppRun.follow(main, SettingActivity.class);
		click(set, R.id.layout_reset);
		assertEquals("恢复出厂设置后，设备中的数据将被清零！", dialogText(R.id.dialog_message));
		dialogButton(R.id.dialog_positive);
		assertEquals("恢复出厂设置成功！", toast());
		assertEquals(1, sensor.resets);
		assertNotNull(sensor.clock);
		assertTrue(sensor.indicating);
		assertTrue(sensor.live(5, 50));
	}

	/** Job 9b: an older sensor is offered the server's firmware; it is downloaded, the sensor enters its bootloader, the update reports its end. */
	@Test
	public void firmwareUpdate() throws Exception {
		MainActivity main = connected();
		MyApplication.getInstance().setIsProtectNotice(true);
		click(main, R.id.title_right_tv);
		SettingActivity set = AppRun.follow(main, SettingActivity.class);
		waitFor(() -> com.cy.mmzl.utils.UpdateUtils.currentVersion == 43);
		linkedAWhile();
		click(set, R.id.layout_deviceversion);
		assertEquals("发现新固件版本v43，是否更新？", dialogText(R.id.dialog_message));
		dialogButton(R.id.dialog_positive);
		assertTrue(device().isUpdate());
		waitFor(() -> sensor.bootloader);
		idle();
		assertFalse(device().isConnected());
		later(11);
		waitFor(() -> "更新成功".equals(toast()));
		assertEquals("v43", text(set, R.id.setting_deviceversion));
		assertFalse(device().isUpdate());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A sensor already at the server's version is not offered an update. */
	@Test
	public void firmwareCurrent() {
		start(true, 43);
		connect();
		MainActivity main = MainActivity.getInstance();
		click(main, R.id.title_right_tv);
		SettingActivity set = AppRun.follow(main, SettingActivity.class);
		waitFor(() -> com.cy.mmzl.utils.UpdateUtils.currentVersion == 43);
		click(set, R.id.layout_deviceversion);
		assertEquals("已经是最新版本", toast());
	}
}
