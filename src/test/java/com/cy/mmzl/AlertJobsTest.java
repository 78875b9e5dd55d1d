/*
 * Robolectric tests of the reminder features: weekly, one-time and custom reminders, the
 * day-by-day list, ringing, family sync by push, and vaccine and check-up dates. setUp registers a
 * phone and adds one baby on the server. A test may create reminders on the server before open()
 * logs in, and the app then brings them into its local AlarmDBHelper table. Each result is checked
 * in three places at once: the local rows, the server through AppRun.call, and the alarms armed in
 * the shadow AlarmManager. Small helpers turn the wheel pickers, pick menu items and pass a child
 * screen's result back to its parent, because Robolectric only records started screens.
 */
package com.cy.mmzl;

import static com.cy.mmzl.AppRun.call;
import static com.cy.mmzl.AppRun.row;
import static com.cy.mmzl.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cy.mmzl.activities.AddAlarmActivity;
import com.cy.mmzl.activities.AlarmDetailsActivity;
import com.cy.mmzl.activities.ContactSelectActivity;
import com.cy.mmzl.activities.MainActivity;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.activities.PeriodActivity;
import com.cy.mmzl.activities.SelectRingActivity;
import com.cy.mmzl.activities.SetAlarmActivity;
import com.cy.mmzl.activities.TestDetailActivity;
import com.cy.mmzl.activities.VeroAlarmActivity;
import com.cy.mmzl.activities.VeroDetailActivity;
import com.cy.mmzl.broadcast.AlarmReceiver;
import com.cy.mmzl.db.AlarmDBHelper;
import com.cy.mmzl.db.AlarmModel;
import com.cy.mmzl.fragment.AlertHomeFragment;
import com.cy.mmzl.utils.Config;
import com.fz.baseview.wheelview.WheelVerticalView;
import com.fz.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class AlertJobsTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * phone may be replaced by a test before open(), and open() then logs in as that phone.
	 */
	String phone = AppRun.newPhone(), session, babyId;
	MainActivity main;

	/** A user with one baby (set up on the server). */
	@Before
	public void setUp() {
		session = AppRun.register(phone);
		babyId = call("addbaby", session, "name", "小米", "birthday", "2026-01-10", "sex", "1", "relationship", "妈妈")
				.getJSONObject("data").getString("babyid");
	}

	/** A reminder made on the server by that account for the baby. */
	String remind(String session, String event, String caption, String time, String period, String date) {
		// The ring is always "13", nobody is named in remind_to, and the reminder is enabled.
		// period is a seven-element array that starts on Monday, and date is used for one-time
		// reminders.
		return call("addbabyremind", session, "babyid", babyId, "remind_event", event, "remind_caption", caption, "remind_time", time,
				"remind_period", period, "remind_ring", "13", "remind_to", "", "remind_enable", "1", "remind_date", date)
				.getJSONObject("data").getString("remind_id");
	}

	/** Logs in; the monitor page makes the only baby current and the start brings the reminders in. */
	MainActivity open() {
		main = AppRun.login(phone);
		AppRun.waitFor(() -> !MyApplication.getInstance().getCurrentBabyID().isEmpty());
		return main;
	}

	/** The reminders tab with the given tab of its page shown. */
	Fragment tab(int i) {
		// Index 2 of the main screen is the reminders tab. Its page holds three tabs, tagged
		// TODAY, VERO and TEST in the order of the widget's children.
		main.switchF(2);
		AppRun.idle();
		Fragment page = AlertHomeFragment.instance.getChildFragmentManager().findFragmentByTag("AlertFragment");
		AppRun.click(((ViewGroup) page.getView().findViewById(R.id.widget)).getChildAt(i));
		return page.getChildFragmentManager().findFragmentByTag(new String[] { "TODAY", "VERO", "TEST" }[i]);
	}

	static ListView list(Fragment f) {
		// The list's adapter also counts a position before the first reminder row, so one reminder
		// gives a count of 2, an empty day gives 1, and performItemClick at position 1 opens the
		// first row.
		return ((PullToRefreshListView) f.getView().findViewById(R.id.listview)).getRefreshableView();
	}

	static void back(Activity parent, Activity child) {
		// The child's own intent serves as the request, and its result code and data are delivered
		// as if the child had just closed.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppRun.idle();
	}

	static void menu(int i) {
		ViewGroup items = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getChildAt(0);
		// Only every other child of the dialog's item group is an item, so item i is child 2i.
		AppRun.click(items.getChildAt(2 * i));
	}

	/** Turns the three wheels of the latest dialog (or screen) and confirms. */
	static void wheels(View v, int a, int b, int c) {
		((WheelVerticalView) v.findViewById(R.id.date_year)).setCurrentItem(a);
		((WheelVerticalView) v.findViewById(R.id.date_month)).setCurrentItem(b);
		((WheelVerticalView) v.findViewById(R.id.date_day)).setCurrentItem(c);
		// Item indexes, not values, are set. In setVaccine, year item 11 turns out to be next
		// year, month item 2 is March and day item 14 is the 15th.
		AppRun.click(v.findViewById(R.id.dialog_positive));
	}

	/**
	 * pm picks the half of the day, and the hour wheel holds 1 to 12, hence hour - 1. So (0, 7,
	 * 30) stores 7:30 and (1, 9, 5) stores 21:05.
	 */
	static void time(Activity set, int pm, int hour, int minute) {
		((WheelVerticalView) set.findViewById(R.id.filter_brandww)).setCurrentItem(pm);
		((WheelVerticalView) set.findViewById(R.id.filter_brandww1)).setCurrentItem(hour - 1);
		((WheelVerticalView) set.findViewById(R.id.filter_brandww2)).setCurrentItem(minute);
	}

	List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	List<AlarmModel> rows() {
		return new AlarmDBHelper(app).getAlarms();
	}

	JSONArray reminds() {
		return call("getbabyreminds", session, "babyid", babyId).getJSONArray("data").getJSONObject(0).getJSONArray("remindlist");
	}

	static LocalDateTime due(ShadowAlarmManager.ScheduledAlarm a) {
		// Trigger times are cut to whole seconds and shown in the default zone, so they compare
		// with LocalDateTime values built from the wall clock.
		return LocalDateTime.ofInstant(java.time.Instant.ofEpochSecond(a.getTriggerAtMs() / 1000), java.time.ZoneId.systemDefault());
	}

	/** Job 1 and 2: on the reminders tab, a "喂奶" preset on Mondays and Wednesdays at 07:30 with the water ring. */
	@Test
	public void createWeeklyReminder() {
		open();
		Fragment today = tab(0);
		Fragment page = today.getParentFragment();
		assertEquals("智能提醒", text(page.getView(), R.id.title));
		assertTrue(today.isVisible());
		AppRun.click(page.getView().findViewById(R.id.title_right_img));
		AddAlarmActivity add = AppRun.follow(main, AddAlarmActivity.class);
		AppRun.click(add, R.id.alarm_milk);
		SetAlarmActivity set = AppRun.follow(add, SetAlarmActivity.class);
		assertEquals("喂奶", text(set.getWindow().getDecorView(), R.id.alarm_name));
		time(set, 0, 7, 30);
		AppRun.click(set, R.id.alarm_periodll);
		// Item 3 of the period menu opens the weekday picker. The five other days are tapped off,
		// which leaves Monday and Wednesday.
		menu(3);
		PeriodActivity period = AppRun.follow(set, PeriodActivity.class);
		for (int id : new int[] { R.id.alarm_tue, R.id.alarm_thu, R.id.alarm_fri, R.id.alarm_sat, R.id.alarm_sun })
			AppRun.click(period, id);
		AppRun.click(period, R.id.title_right_img);
		back(set, period);
		assertEquals("周一，周三", text(set.getWindow().getDecorView(), R.id.alarm_period));
		AppRun.click(set, R.id.alarm_ringtonell);
		SelectRingActivity ring = AppRun.follow(set, SelectRingActivity.class);
		((ListView) ring.findViewById(R.id.listview_home)).performItemClick(null, 3, 0);
		AppRun.click(ring, R.id.title_right_img);
		back(set, ring);
		assertEquals("流水声", text(set.getWindow().getDecorView(), R.id.alarm_ringtone));
		AppRun.click(set, R.id.title_right_img);
		AppRun.waitFor(set::isFinishing);
		back(add, set);
		assertTrue(add.isFinishing());
		AlarmModel m = rows().get(0);
		assertEquals(1, rows().size());
		assertEquals("喂奶 13 7:30", m.name + " " + m.ring + " " + m.timeHour + ":" + m.timeMinute);
		// Locally, day 0 is Sunday, so Monday and Wednesday are days 1 and 3. The server's array
		// starts on Monday, giving [1,0,1,0,0,0,0].
		assertTrue(m.getRepeatingDay(1) && m.getRepeatingDay(3) && !m.getRepeatingDay(0) && !m.getRepeatingDay(2));
		JSONObject srv = reminds().getJSONObject(0);
		assertEquals(m.remind_id, srv.getString("remind_id"));
		assertEquals("[1,0,1,0,0,0,0] 7:30 13 1", srv.getString("remind_period") + " " + srv.getString("remind_time") + " "
				+ srv.getString("remind_ring") + " " + srv.getString("remind_event"));
		// The expected ring is the first Monday or Wednesday 07:30 after now; if today is Monday
		// and 07:30 has passed, that is Wednesday.
		LocalDateTime next = LocalDate.now().atTime(7, 30);
		while (!next.isAfter(LocalDateTime.now()) || next.getDayOfWeek().getValue() != 1 && next.getDayOfWeek().getValue() != 3)
			next = next.plusDays(1);
		assertEquals(1, alarms().size());
		assertEquals(next, due(alarms().get(0)));
	}

	/** Job 2: a custom one-time reminder needs a name and whom it reminds; then it is stored, sent and armed for its day. */
	@Test
	public void createCustomOnceReminder() {
		open();
		Fragment today = tab(0);
		SetAlarmActivity set = AppRun.follow(addFrom(today), SetAlarmActivity.class);
		AppRun.click(set, R.id.alarm_periodll);
		// Item 0 of the period menu is the one-time choice.
		menu(0);
		assertEquals("只响一次", text(set.getWindow().getDecorView(), R.id.alarm_period));
		time(set, 1, 9, 5);
		AppRun.click(set, R.id.title_right_img);
		// Saving first asks for a person to remind, and only after that for a name, so the checks
		// run in that order.
		assertEquals("您还没有设置被提醒人", AppRun.toast());
		AppRun.click(set, R.id.alarm_remindtoll);
		ContactSelectActivity who = AppRun.follow(set, ContactSelectActivity.class);
		ListView l = who.findViewById(R.id.listview_home);
		// The only contact offered is the mother added in setUp.
		AppRun.waitFor(() -> l.getAdapter().getCount() == 1);
		AppRun.click(l.getAdapter().getView(0, null, l).findViewById(R.id.relation_chk));
		AppRun.click(who, R.id.title_right_img);
		back(set, who);
		assertEquals("妈妈", text(set.getWindow().getDecorView(), R.id.alarm_remindto));
		AppRun.click(set, R.id.title_right_img);
		assertEquals("您还没有设置闹钟名称", AppRun.toast());
		AppRun.type(set, R.id.alarm_name, "打疫苗");
		AppRun.click(set, R.id.title_right_img);
		AppRun.waitFor(set::isFinishing);
		// 21:05 today, or tomorrow if that time has passed, is the date the reminder gets and the
		// moment it must ring.
		LocalDateTime at = LocalDate.now().atTime(21, 5);
		if (!at.isAfter(LocalDateTime.now()))
			at = at.plusDays(1);
		AlarmModel m = rows().get(0);
		// 40 is the type that the + button's custom path gives; familyMemberAddsCustomOnly sees
		// the same value in the TYPE extra.
		assertEquals("打疫苗 40 " + at.toLocalDate(), m.name + " " + m.type + " " + m.onceDate);
		JSONObject srv = reminds().getJSONObject(0);
		assertEquals("[\"妈妈\"] " + at.toLocalDate() + " [0,0,0,0,0,0,0]", srv.getString("remind_to") + " " + srv.getString("remind_date")
				+ " " + srv.getString("remind_period"));
		assertEquals(at, due(alarms().get(0)));
		// When the reminder falls tomorrow, the list moves one day ahead so that it shows the
		// reminder.
		if (at.toLocalDate().isAfter(LocalDate.now()))
			AppRun.click(today.getView().findViewById(R.id.today_preview));
		ListView day = list(today);
		AppRun.waitFor(() -> day.getAdapter().getCount() == 2);
		assertEquals("妈妈，自定义提醒", text(row(day, 0), R.id.today_detail));
	}

	/** Job 2 for a family member who is not the main contact: "+" opens a custom reminder straight away. */
	@Test
	public void familyMemberAddsCustomOnly() {
		// phone now names the father's account, so open() logs in as him.
		String dad = AppRun.register(phone = AppRun.newPhone());
		call("addfamily", session, "babyid", babyId, "account", phone, "relationship", "爸爸");
		call("addfamilyconfirm", dad, "babyid", babyId, "confirm", "1");
		open();
		// The father is not the baby's main contact, which is why + skips the preset screen.
		assertEquals("0", MyApplication.getInstance().getCurrentBabyContact());
		AppRun.click(tab(0).getParentFragment().getView().findViewById(R.id.title_right_img));
		SetAlarmActivity set = AppRun.follow(main, SetAlarmActivity.class);
		assertEquals(40, set.getIntent().getIntExtra("TYPE", 0));
		assertTrue(set.findViewById(R.id.alarm_name).isEnabled());
	}

	AddAlarmActivity addFrom(Fragment today) {
		AppRun.click(today.getParentFragment().getView().findViewById(R.id.title_right_img));
		AddAlarmActivity add = AppRun.follow(main, AddAlarmActivity.class);
		AppRun.click(add, R.id.alarm_add);
		return add;
	}

	/** Job 3: a tap on today's reminder edits its time; a long press deletes it; each time the day's list reloads. */
	@Test
	public void editAndDeleteReminder() {
		remind(session, "11", "宝宝洗澡", "7:30", "[1,1,1,1,1,1,1]", "");
		open();
		// The reminder made on the server reaches the local table after login.
		AppRun.waitFor(() -> rows().size() == 1);
		ListView l = list(tab(0));
		AppRun.waitFor(() -> l.getAdapter().getCount() == 2);
		assertEquals("07:30", text(row(l, 0), R.id.today_state_title));
		AppRun.click(row(l, 0).findViewById(R.id.today_ll));
		SetAlarmActivity set = AppRun.follow(main, SetAlarmActivity.class);
		assertEquals("宝宝洗澡", text(set.getWindow().getDecorView(), R.id.alarm_name));
		// 8:15 in the second half of the day, saved as 20:15 on the server, in the local row and
		// in the single armed alarm.
		time(set, 1, 8, 15);
		AppRun.click(set, R.id.title_right_img);
		AppRun.waitFor(set::isFinishing);
		AppRun.waitFor(() -> text(row(l, 0), R.id.today_state_title).equals("20:15"));
		assertEquals("20:15", reminds().getJSONObject(0).getString("remind_time"));
		assertEquals(20, rows().get(0).timeHour);
		assertEquals(1, alarms().size());
		assertEquals(20 * 60 + 15, due(alarms().get(0)).getHour() * 60 + due(alarms().get(0)).getMinute());

		// A long press asks for confirmation, and the positive button removes the reminder from
		// the server, the local table and AlarmManager.
		row(l, 0).findViewById(R.id.today_ll).performLongClick();
		assertEquals("确定删除此闹钟？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
		AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive));
		AppRun.waitFor(() -> l.getAdapter().getCount() == 1);
		assertEquals(0, reminds().size());
		assertEquals(0, rows().size());
		assertEquals(0, alarms().size());
	}

	/** Job 4: today and the next day come from the local table, yesterday from the server's history. */
	@Test
	public void browseDays() {
		LocalDate tomorrow = LocalDate.now().plusDays(1), yesterday = LocalDate.now().minusDays(1);
		// Times like "8:0" are sent without padding, and the list shows them padded.
		remind(session, "4", "喂药", "8:0", "[1,1,1,1,1,1,1]", "");
		remind(session, "22", "早教", "10:30", "[0,0,0,0,0,0,0]", tomorrow.toString());
		// A record uploaded to history for yesterday at 9:05 is not a reminder, so only the two
		// reminders reach the local table.
		call("uploadbabyremind", session, "babyid", babyId, "remind_event", "23", "remind_caption", "听音乐", "remind_time",
				yesterday + " 9:05:00");
		open();
		AppRun.waitFor(() -> rows().size() == 2);
		Fragment today = tab(0);
		ListView l = list(today);
		// Today shows only the daily reminder; the one-time one is dated tomorrow.
		AppRun.waitFor(() -> l.getAdapter().getCount() == 2);
		assertEquals("喂药", text(row(l, 0), R.id.today_title));
		assertEquals("妈妈，常规提醒", text(row(l, 0), R.id.today_detail));
		// today_preview moves one day ahead, where both reminders show and the date header follows
		// the yyyy年MM月dd日 pattern.
		AppRun.click(today.getView().findViewById(R.id.today_preview));
		AppRun.waitFor(() -> l.getAdapter().getCount() == 3);
		assertEquals(String.format("%d年%02d月%02d日", tomorrow.getYear(), tomorrow.getMonthValue(), tomorrow.getDayOfMonth()),
				text(today.getView(), R.id.today_date));
		assertEquals("早教", text(row(l, 1), R.id.today_title));
		assertEquals("未提醒", text(row(l, 1), R.id.today_check));
		// today_forward moves one day back: the first tap returns to today, and the second reaches
		// yesterday, whose row comes from history and shows 已提醒 at 09:05.
		AppRun.click(today.getView().findViewById(R.id.today_forward));
		AppRun.waitFor(() -> l.getAdapter().getCount() == 2 && text(row(l, 0), R.id.today_title).equals("喂药"));
		AppRun.click(today.getView().findViewById(R.id.today_forward));
		AppRun.waitFor(() -> l.getAdapter().getCount() == 2 && text(row(l, 0), R.id.today_title).equals("听音乐"));
		assertEquals("09:05", text(row(l, 0), R.id.today_state_title));
		assertEquals("已提醒", text(row(l, 0), R.id.today_check));
	}

	/** Job 5: the due reminder (of the baby not shown now) rings its sound, is recorded in its baby's history, and is armed again. */
	@Test
	public void ringWhenDue() throws Exception {
		String shown = babyId;
		// The reminder is made for a second baby, while the first baby stays the one shown.
		babyId = call("addbaby", session, "name", "小豆", "birthday", "2025-05-01", "sex", "0", "relationship", "妈妈")
				.getJSONObject("data").getString("babyid");
		remind(session, "1", "喂奶", "6:45", "[1,1,1,1,1,1,1]", "");
		Uri water = Uri.parse("android.resource://com.cy.mmzl/" + R.raw.water);
		// ShadowMediaPlayer needs media info for a data source before it can play it; here that is
		// the water sound with a length of 500 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, water), new ShadowMediaPlayer.MediaInfo(500, 0));
		open();
		assertEquals(shown, MyApplication.getInstance().getCurrentBabyID());
		AppRun.waitFor(() -> alarms().size() == 1);
		LocalDateTime first = due(alarms().get(0));
		android.app.PendingIntent fired = alarms().get(0).operation;
		// The alarm is cancelled and then fired by hand, as the system drops a one-shot alarm that
		// fires. Because it fires before its time, arming the reminder again must give the same
		// moment as before.
		app.getSystemService(AlarmManager.class).cancel(fired);
		fired.send();
		AppRun.idle();
		// The receiver only records the ring screen's start, so the test starts it with that
		// intent.
		AlarmDetailsActivity ring = AppRun.start(AlarmDetailsActivity.class, shadowOf(app).getNextStartedActivity());
		assertEquals("喂奶\n06 : 45", text(ring.getWindow().getDecorView(), R.id.dialog_message));
		MediaPlayer player = player(ring);
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(app, water), shadowOf(player).getDataSource());
		// The ring is recorded in the history of the reminder's own baby, not the baby shown.
		AppRun.waitFor(() -> call("getbabyhistoryreminds", session, "babyid", babyId, "date", LocalDate.now().toString())
				.getJSONArray("data").size() == 1);
		assertEquals(1, alarms().size());
		assertEquals(first, due(alarms().get(0)));
		// Closing the ring screen clears the shared Config.isPlaying flag.
		AppRun.click(ring, R.id.dialog_button1);
		assertTrue(ring.isFinishing());
		assertFalse(Config.isPlaying);
	}

	static MediaPlayer player(AlarmDetailsActivity a) throws Exception {
		// The player is read by reflection from the private mPlayer field.
		Field f = AlarmDetailsActivity.class.getDeclaredField("mPlayer");
		f.setAccessible(true);
		return (MediaPlayer) f.get(a);
	}

	/** Job 5's rules: no ring during a call; it starts a second after the call ends, and then a second alarm stays silent. */
	@Test
	public void ringWaitsForCall() throws Exception {
		Uri tone = Uri.parse("android.resource://com.cy.mmzl/" + R.raw.alarm0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		// While the phone rings, the ring screen stays silent.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		Intent due = new Intent().putExtra("name", "喂药").putExtra("ring", "10").putExtra("babyid", babyId);
		AlarmDetailsActivity first = AppRun.start(AlarmDetailsActivity.class, due);
		assertFalse(player(first).isPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// One second of main-looper time after the call ends is enough for the sound to start.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(player(first).isPlaying());
		// While Config.isPlaying is set, a second ring screen stays silent.
		AlarmDetailsActivity second = AppRun.start(AlarmDetailsActivity.class, new Intent(due));
		assertFalse(player(second).isPlaying());
		// The first screen is never closed, so the shared flag is cleared by hand.
		Config.isPlaying = false;
	}

	/** Job 6: a reminder made or removed by another family member reaches this phone through push events 6 and 7. */
	@Test
	public void syncFamilyReminders() {
		String dad = AppRun.newPhone(), dadSession = AppRun.register(dad);
		call("addfamily", session, "babyid", babyId, "account", dad, "relationship", "爸爸");
		call("addfamilyconfirm", dadSession, "babyid", babyId, "confirm", "1");
		remind(session, "12", "宝宝刷牙", "7:0", "[1,1,1,1,1,1,1]", "");
		open();
		AppRun.waitFor(() -> rows().size() == 1);
		assertEquals(1, alarms().size());
		ListView l = list(tab(0));
		String id = remind(dadSession, "21", "亲子互动", "19:0", "[1,1,1,1,1,1,1]", "");
		// Exactly one push is waiting for this phone after the father's new reminder.
		assertEquals(1, AppRun.deliverPushes(phone, JPushInterface.ACTION_NOTIFICATION_RECEIVED));
		AppRun.waitFor(() -> rows().size() == 2 && l.getAdapter().getCount() == 3);
		assertEquals(dad, rows().get(1).createAccount);
		// The father's reminder joins the table and today's list, but only reminders made by this
		// account are armed, so the count stays at 1.
		assertEquals(1, alarms().size());
		call("deletebabyremind", dadSession, "babyid", babyId, "remind_id", id);
		assertEquals(1, AppRun.deliverPushes(phone, JPushInterface.ACTION_NOTIFICATION_RECEIVED));
		AppRun.waitFor(() -> rows().size() == 1 && l.getAdapter().getCount() == 2);
	}

	/** Job 7: the vaccine list; a vaccine is marked done, dated and given a reminder the day before. */
	@Test
	public void setVaccine() {
		open();
		ListView l = list(tab(1));
		AppRun.waitFor(() -> l.getAdapter().getCount() > 2);
		String name = text(row(l, 0), R.id.test_title);
		assertEquals("未提醒", text(row(l, 0), R.id.test_check));
		// Position 1 opens the first vaccine, whose name the detail screen's title must show once
		// it has loaded.
		l.performItemClick(null, 1, 0);
		VeroDetailActivity d = AppRun.follow(main, VeroDetailActivity.class);
		AppRun.waitFor(() -> text(d.getWindow().getDecorView(), R.id.title).equals(name));
		AppRun.click(d, R.id.vero_inoculate);
		// Item 1 of the menu marks the vaccine as done.
		menu(1);
		AppRun.click(d, R.id.vero_date);
		wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 11, 2, 14);
		int year = LocalDate.now().getYear() + 1;
		assertEquals(year + "-03-15", text(d.getWindow().getDecorView(), R.id.vero_date));
		AppRun.click(d, R.id.vero_time);
		// The time dialog's first wheel gives the days before the date: 1 gives 接种前1天, and 0 gives
		// 当天.
		wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 1, 9, 30);
		assertEquals("接种前1天 09:30", text(d.getWindow().getDecorView(), R.id.vero_time));
		AppRun.click(d, R.id.title_right_img);
		AppRun.waitFor(d::isFinishing);
		assertEquals(year + "-03-15", text(row(l, 0), R.id.test_date));
		JSONObject v = call("getbabyvaccines", session, "babyid", babyId).getJSONArray("data").getJSONObject(0);
		// The server keeps the date, a reminder time one day earlier at 09:30, and the done flag.
		assertEquals(year + "-03-15 " + year + "-03-14 09:30:00 1", v.getString("check_date") + " " + v.getString("remind_time") + " "
				+ v.getString("isvaccine"));
	}

	/** Job 8: the check-up list; a check-up is marked done, dated next year and reminded on the day. */
	@Test
	public void setCheckup() {
		open();
		ListView l = list(tab(2));
		AppRun.waitFor(() -> l.getAdapter().getCount() > 2);
		// The second check-up is used: row 1 is opened at list position 2.
		String name = text(row(l, 1), R.id.test_title);
		l.performItemClick(null, 2, 0);
		TestDetailActivity d = AppRun.follow(main, TestDetailActivity.class);
		AppRun.waitFor(() -> text(d.getWindow().getDecorView(), R.id.title).equals(name));
		AppRun.click(d, R.id.vero_inoculate);
		menu(1);
		assertEquals("已体检", text(d.getWindow().getDecorView(), R.id.vero_inoculate));
		AppRun.click(d, R.id.vero_date);
		int year = LocalDate.now().getYear() + 1;
		View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// One year item past the current one, month item 1 (February) and day item 9 give next
		// year's 02-10.
		wheels(dlg, ((WheelVerticalView) dlg.findViewById(R.id.date_year)).getCurrentItem() + 1, 1, 9);
		assertEquals(year + "-02-10", text(d.getWindow().getDecorView(), R.id.vero_date));
		AppRun.click(d, R.id.vero_time);
		// Days-before item 0 with 8:00 reminds on the check-up day itself.
		wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, 8, 0);
		AppRun.click(d, R.id.title_right_img);
		AppRun.waitFor(d::isFinishing);
		assertEquals(year + "-02-10", text(row(l, 1), R.id.test_date));
		JSONObject c = call("getbabyhealthcheck", session, "babyid", babyId).getJSONArray("data").getJSONObject(1);
		assertEquals(year + "-02-10 " + year + "-02-10 08:00:00 1", c.getString("check_date") + " " + c.getString("check_time") + " "
				+ c.getString("ischeck"));
	}

	/** The loaded detail screen of the first row of the vaccine (1) or check-up (2) tab. */
	<T extends Activity> T detail(int tab, Class<T> type) {
		ListView l = list(tab(tab));
		AppRun.waitFor(() -> l.getAdapter().getCount() > 2);
		l.performItemClick(null, 1, 0);
		T d = AppRun.follow(main, type);
		// The detail screen is loaded once its empty view is gone.
		AppRun.waitFor(() -> d.findViewById(R.id.emptyview).getVisibility() == View.GONE);
		return d;
	}

	/** A reminder time set before the date changes counts from the new date, its time picker confirmed again (vaccine) or not (check-up). */
	@Test
	public void remindTimeFollowsChangedDate() {
		open();
		for (int tab = 1; tab <= 2; tab++) {
			Class<? extends Activity> screen = tab == 1 ? VeroDetailActivity.class : TestDetailActivity.class;
			Activity d = detail(tab, screen);
			// The reminder time is set before the date changes, and it must then count from the
			// new date.
			AppRun.click(d, R.id.vero_time);
			wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, 10, 0);
			AppRun.click(d, R.id.vero_date);
			View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			wheels(dlg, ((WheelVerticalView) dlg.findViewById(R.id.date_year)).getCurrentItem() + 1, 1, 9);
			// On the vaccine screen the time picker is opened and confirmed again; the check-up
			// screen needs no second confirmation.
			if (tab == 1) {
				AppRun.click(d, R.id.vero_time);
				AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive));
			}
			assertTrue(text(d.getWindow().getDecorView(), R.id.vero_time).endsWith("当天 10:00"));
			AppRun.click(d, R.id.title_right_img);
			AppRun.waitFor(d::isFinishing);
		}
		String at = (LocalDate.now().getYear() + 1) + "-02-10 10:00:00";
		assertEquals(at, call("getbabyvaccines", session, "babyid", babyId).getJSONArray("data").getJSONObject(0).getString("remind_time"));
		assertEquals(at, call("getbabyhealthcheck", session, "babyid", babyId).getJSONArray("data").getJSONObject(0).getString("check_time"));
	}

	/** The hour wheel runs 00 to 23: a reminder in the midnight hour is kept on its own day. */
	@Test
	public void vaccineReminderInMidnightHour() {
		open();
		VeroDetailActivity d = detail(1, VeroDetailActivity.class);
		AppRun.click(d, R.id.vero_time);
		// Hour item 0 is 00, so the reminder is 00:30 on the date itself and not on the day
		// before.
		wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, 0, 30);
		assertEquals("接种当天 00:30", text(d.getWindow().getDecorView(), R.id.vero_time));
		AppRun.click(d, R.id.title_right_img);
		AppRun.waitFor(d::isFinishing);
		JSONObject v = call("getbabyvaccines", session, "babyid", babyId).getJSONArray("data").getJSONObject(0);
		assertEquals(v.getString("check_date") + " 00:30:00", v.getString("remind_time"));
	}

	/** A new reminder made at 12:30 defaults to 上午 12 and rings at 12:30; at 00:30, to 下午 12 and 0:30. */
	@Test
	public void newReminderInTheTwelveOClockHours() {
		TimeZone zone = TimeZone.getDefault();
		try {
			open();
			for (int hour : new int[] { 12, 0 }) {
				// a zone where it is now about hour:30
				int now = (int) (System.currentTimeMillis() / 60000 % 1440), off = ((hour * 60 + 30 - now) % 1440 + 2160) % 1440 - 720;
				TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60)));
				AppRun.click(tab(0).getParentFragment().getView().findViewById(R.id.title_right_img));
				AddAlarmActivity add = AppRun.follow(main, AddAlarmActivity.class);
				AppRun.click(add, R.id.alarm_milk);
				SetAlarmActivity set = AppRun.follow(add, SetAlarmActivity.class);
				// The preset is saved with its default time, which must keep the hour as it is now
				// in that zone.
				AppRun.click(set, R.id.title_right_img);
				AppRun.waitFor(set::isFinishing);
				assertEquals(hour, rows().get(0).timeHour);
			}
		} finally {
			// The default zone is restored even if an assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	/** Where weeks start on Monday, weekly reminders on Sunday and on Monday whose time passed today are armed for their next day. */
	@Test
	public void weeklyReminderInMondayFirstWeeks() {
		Locale locale = Locale.getDefault();
		// The UK locale starts weeks on Monday; the expected days below still use 0 for Sunday and
		// 1 for Monday.
		Locale.setDefault(Locale.UK);
		try {
			// Only this mobile's reminders are armed, so it is set before AlarmReceiver.setAlarms
			// runs.
			MyApplication.getInstance().setCurrentMobile(phone);
			LocalDateTime at = LocalDateTime.now().minusMinutes(1).withSecond(0).withNano(0);
			Map<Long, LocalDateTime> next = new HashMap<>();
			for (int day = 0; day < 2; day++) {
				AlarmModel m = new AlarmModel();
				m.createAccount = phone;
				m.isEnabled = m.repeatWeekly = true;
				m.timeHour = at.getHour();
				m.timeMinute = at.getMinute();
				m.setRepeatingDay(day, true);
				// Both reminders were due a minute ago, so the search starts tomorrow. A reminder
				// for today's weekday therefore lands exactly a week ahead.
				LocalDateTime t = at.plusDays(1);
				while (t.getDayOfWeek().getValue() % 7 != day)
					t = t.plusDays(1);
				next.put(new AlarmDBHelper(app).createAlarm(m), t);
			}
			AlarmReceiver.setAlarms(app);
			// Each armed alarm is matched to its row through the AlarmReceiver.ID extra and must
			// be due at that row's expected time.
			for (ShadowAlarmManager.ScheduledAlarm a : alarms())
				assertEquals(next.get(shadowOf(a.operation).getSavedIntent().getLongExtra(AlarmReceiver.ID, 0)), due(a));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** Job 9: vaccine and check-up reminders whose time has come are pushed, shown and acknowledged. */
	@Test
	public void vaccineAndCheckupPushes() {
		String past = LocalDate.now().minusDays(1) + " 9:00:00", day = LocalDate.now().toString();
		String vaccine = call("getbabyvaccines", session, "babyid", babyId).getJSONArray("data").getJSONObject(0).getString("vaccine_id");
		String check = call("getbabyhealthcheck", session, "babyid", babyId).getJSONArray("data").getJSONObject(0).getString("check_id");
		// The first vaccine and the first check-up are dated today, with a reminder time already
		// past (yesterday 9:00) and not done, so the server has one push ready for each.
		call("setvaccine", session, "babyid", babyId, "vaccine_id", vaccine, "check_date", day, "remind_time", past, "isvacine", "0");
		call("sethealthcheck", session, "babyid", babyId, "check_id", check, "check_date", day, "remind_time", past, "ischeck", "0");
		open();
		assertEquals(2, AppRun.deliverPushes(phone, JPushInterface.ACTION_NOTIFICATION_RECEIVED));
		java.util.Set<String> kinds = new java.util.HashSet<>();
		for (int i = 0; i < 2; i++) {
			// Each push starts a VeroAlarmActivity; the test opens both, expects one of each
			// title, and closes each with its button.
			VeroAlarmActivity a = AppRun.start(VeroAlarmActivity.class, shadowOf(app).getNextStartedActivity());
			kinds.add(text(a.getWindow().getDecorView(), R.id.dialog_title));
			assertTrue(text(a.getWindow().getDecorView(), R.id.dialog_message).startsWith("宝宝小米该"));
			AppRun.click(a, R.id.dialog_button1);
			assertTrue(a.isFinishing());
		}
		assertEquals(java.util.Set.of("疫苗提醒", "体检提醒"), kinds);
		// Closing the screens marks both items as reminded on the server, and the vaccine list
		// then shows 已提醒.
		AppRun.waitFor(() -> call("getbabyhealthcheck", session, "babyid", babyId).getJSONArray("data").getJSONObject(0)
				.getString("isremind").equals("1"));
		assertEquals("1", call("getbabyvaccinesbyid", session, "babyid", babyId, "vaccine_id", vaccine).getJSONObject("data")
				.getString("isremind"));
		ListView l = list(tab(1));
		AppRun.waitFor(() -> l.getAdapter().getCount() > 2);
		assertEquals("已提醒", text(row(l, 0), R.id.test_check));
	}
}
