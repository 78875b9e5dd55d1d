/*
 * Robolectric tests that drive the baby screens as a user would, through AppRun against the
 * in-process backend. Each test logs in with a fresh phone number and sets up babies, devices or
 * alarms with direct backend calls. It then clicks, types and turns wheels on the real activities,
 * and checks toasts, dialogs, the app's stored current baby and the backend's own records. The
 * helpers here reach views by their position in the layout (tab bar, wheel rows, popup sheet), so
 * a layout change can break them. Because requests come back asynchronously, the helpers poll the
 * main looper with waitFor instead of asserting right after a click.
 */
package com.cy.mmzl;

import static com.cy.mmzl.AppRun.call;
import static com.cy.mmzl.AppRun.click;
import static com.cy.mmzl.AppRun.dialogButton;
import static com.cy.mmzl.AppRun.row;
import static com.cy.mmzl.AppRun.text;
import static com.cy.mmzl.AppRun.toast;
import static com.cy.mmzl.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cy.mmzl.activities.BabyInfoActivity;
import com.cy.mmzl.activities.DeviceMgrActivity;
import com.cy.mmzl.activities.MainActivity;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.activities.MyBabyActivity;
import com.cy.mmzl.db.AlarmDBHelper;
import com.cy.mmzl.db.AlarmModel;
import com.cy.mmzl.activities.WetHealthActivity;
import com.cy.mmzl.fragment.AlertHomeFragment;
import com.cy.mmzl.utils.Config;
import com.cy.mmzl.view.NoScrollListView;
import com.fz.baseview.wheelview.WheelVerticalView;
import com.fz.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BabyJobsTest {
	/**
	 * Runs before each test, so every test starts with external storage reported as mounted.
	 */
	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The app singleton whose current session and current baby the tests read and assert on.
	 */
	static MyApplication app() {
		return MyApplication.getInstance();
	}

	/** Set-up: a baby of the session's user; its id. */
	static String addBaby(String session, String name, String sex, String birthday, String relation) {
		// The province and city are fixed, which is why editBaby expects the form to show "浙江-杭州".
		// A reply without data fails here with a NullPointerException instead of returning null.
		return call("addbaby", session, "name", name, "sex", sex, "birthday", birthday, "relationship", relation,
				"province", "浙江", "city", "杭州").getJSONObject("data").getString("babyid");
	}

	/**
	 * Uses the logged-in session, so it is only valid after AppRun.login.
	 */
	static String addBaby(String name, String sex, String birthday, String relation) {
		return addBaby(app().getCurrentSession(), name, sex, birthday, relation);
	}

	/**
	 * Any per-baby backend call with the current session, for example getbaby to read back what a
	 * screen saved.
	 */
	static JSONObject server(String segment, String babyid) {
		return call(segment, app().getCurrentSession(), "babyid", babyid);
	}

	/**
	 * The user's babies as the server holds them; the failure cases assert it is empty.
	 */
	static JSONArray babies() {
		return call("babylist", app().getCurrentSession()).getJSONArray("data");
	}

	/** Set-up: a baby (小米) of a newly registered phone; the login then makes it current. */
	static MainActivity loginWithBaby(String phone, String sex, String birthday) {
		// The baby is created under the session returned by register before the app logs in. That
		// way the app's first load after login already finds it, and AppRun.login's own register
		// of the same phone does not create a new account.
		addBaby(AppRun.register(phone), "小米", sex, birthday, "妈妈");
		MainActivity main = AppRun.login(phone);
		// The app chooses its current baby asynchronously after login, so this waits until the
		// stored id is no longer empty.
		waitFor(() -> !app().getCurrentBabyID().isEmpty());
		return main;
	}

	/** A tab of the main screen's tab bar. */
	static void tab(MainActivity main, int i) {
		// The content view's first child is the screen root, and its child 1 holds the tab
		// buttons. Index i counts from 0, so 2 is the 提醒 tab and 4 is the 更多 tab.
		ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		click(((ViewGroup) root.getChildAt(1)).getChildAt(i));
	}

	/** The text of a wheel's current row. */
	static String wheel(View root, int id) {
		// The wheel's child 2 is taken as its current row, and the text is read from that row's
		// item view.
		return text(((ViewGroup) root.findViewById(id)).getChildAt(2), R.id.filter_item_text);
	}

	/** The monitor screen's title button opens the baby list. */
	static MyBabyActivity myBabies(MainActivity main) {
		// On the main screen the title's back button opens MyBabyActivity.
		click(main, R.id.title_back);
		MyBabyActivity my = AppRun.follow(main, MyBabyActivity.class);
		// Loading is done once the list has more than its header row, or once the no-baby dialog
		// shows.
		waitFor(() -> rows(my).getAdapter().getCount() > 1 || shown(R.id.dialog_message));
		return my;
	}

	static ListView rows(MyBabyActivity my) {
		// PullToRefreshListView wraps an inner ListView. Its adapter counts a header, so two
		// babies give a count of 3.
		return ((PullToRefreshListView) my.findViewById(R.id.listview)).getRefreshableView();
	}

	/** Waits for a shown dialog holding the view id (progress dialogs come and go). */
	static Dialog dialogWith(int id) {
		// Returns the latest dialog only after it shows the id. Checking any dialog at once could
		// catch a progress dialog instead.
		waitFor(() -> shown(id));
		return ShadowDialog.getLatestDialog();
	}

	static boolean shown(int id) {
		// False when there is no dialog, it is hidden, or it lacks the view, as a progress dialog
		// does.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(id) != null;
	}

	/** Header, "从相册选择", a gallery picture, and the system crop writing its output file. */
	static void pickPhoto(Activity a) throws Exception {
		// The header click opens a popup sheet; its child 1 is the "从相册选择" entry.
		click(a, R.id.header);
		ViewGroup sheet = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(sheet.getChildAt(1));
		// The first activity started for a result must be the gallery pick; a content URI for one
		// image is handed back as its result.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The app then starts a crop whose "output" extra names a file. The test writes a 40×40
		// JPEG there itself, standing in for the crop.
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		out.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(out)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		ImageView header = a.findViewById(R.id.header);
		// The drawable is cleared first, so a non-null drawable afterwards shows that the crop
		// result was loaded.
		header.setImageDrawable(null);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor(() -> header.getDrawable() != null);
	}

	/** Sex, birthday, place and relation through their pickers. */
	static void fillPickers(BabyInfoActivity info, boolean boy, int yearsBack, int place, int relation) {
		// The sex dialog closes on the boy or girl click itself, with no commit button.
		click(info, R.id.baby_sex);
		ShadowDialog.getLatestDialog().findViewById(boy ? R.id.boy : R.id.girl).performClick();
		click(info, R.id.baby_birthday);
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelVerticalView) d.findViewById(R.id.date_year)).setCurrentItem(20 - yearsBack);
		dialogButton(R.id.dialog_positive);
		// The place and relation pickers reuse the date_year id for their wheel. In
		// addBabyWithPhoto, place 11 saves city 杭州 and relation 1 saves 爸爸.
		click(info, R.id.baby_location);
		((WheelVerticalView) ShadowDialog.getLatestDialog().findViewById(R.id.date_year)).setCurrentItem(place);
		dialogButton(R.id.dialog_commit);
		click(info, R.id.each_relationship);
		((WheelVerticalView) ShadowDialog.getLatestDialog().findViewById(R.id.date_year)).setCurrentItem(relation);
		dialogButton(R.id.dialog_commit);
	}

	/** Job 1: the list shows each baby; the eye makes one current, stores it and announces it. */
	@Test
	public void seeBabiesAndPickCurrent() {
		// The babies are added through the backend after login, so the list screen is what loads
		// them.
		MainActivity main = AppRun.login(AppRun.newPhone());
		String first = addBaby("小米", "男", "2025-06-01", "妈妈");
		String second = addBaby("小麦", "女", "2024-01-10", "奶奶");
		MyBabyActivity my = myBabies(main);
		// One header row plus two babies.
		assertEquals(3, rows(my).getAdapter().getCount());
		// The first added baby is current before any pick.
		assertEquals(first, app().getCurrentBabyID());
		// Row 1 after the header is the second baby, 小麦.
		View row = row(rows(my), 1);
		assertEquals("小麦", text(row, R.id.name));
		assertEquals("摩羯座", text(row, R.id.constellation));
		// Clears earlier broadcasts so that get(0) below is the one the eye click sends.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		click(row.findViewById(R.id.eye));
		assertTrue(my.isFinishing());
		assertEquals(second, app().getCurrentBabyID());
		assertEquals("小麦", app().getCurrentBabyName());
		assertEquals("2024-01-10", app().getCurrentBabyBirthday());
		assertEquals("奶奶", app().getCurrentBabyRelation());
		// "1" is the contact value the app stores for this pick.
		assertEquals("1", app().getCurrentBabyContact());
		assertEquals("com.by.cy.actionbabychange",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	/** Job 2: with no baby, the 更多 tab leads to the list, whose add button opens the form; a new baby with a photo. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addBabyWithPhoto() throws Exception {
		MainActivity main = AppRun.login(AppRun.newPhone());
		// With no current baby, the 更多 tab shows a toast and opens the baby list instead.
		tab(main, 4);
		assertEquals("请先选择一个宝宝", toast());
		MyBabyActivity my = AppRun.follow(main, MyBabyActivity.class);
		assertEquals("请先添加宝宝！", text(dialogWith(R.id.dialog_message), R.id.dialog_message));
		// The title's right text is the list screen's add button.
		click(my, R.id.title_right_tv);
		BabyInfoActivity info = AppRun.follow(my, BabyInfoActivity.class);
		AppRun.type(info, R.id.baby_name, "豆豆");
		// A boy, born last year, in 杭州, with relation 爸爸.
		fillPickers(info, true, 1, 11, 1);
		pickPhoto(info);
		click(info, R.id.save);
		waitFor(info::isFinishing);
		assertEquals("头像上传成功", toast());
		// Saving made the new baby current, so its id reads it back from the server.
		JSONObject baby = server("getbaby", app().getCurrentBabyID()).getJSONObject("data");
		assertEquals("豆豆", baby.getString("name"));
		assertEquals("男", baby.getString("sex"));
		assertTrue(baby.getString("birthday").startsWith((Calendar.getInstance().get(Calendar.YEAR) - 1) + "-"));
		assertEquals("爸爸", baby.getString("relationship"));
		assertEquals("杭州", baby.getString("city"));
		assertTrue(baby.getString("photo_url").startsWith("http"));
		assertEquals("豆豆", app().getCurrentBabyName());
	}

	/** Job 2's checks: each empty field in turn, and a birthday after today. */
	@Test
	public void addBabyChecks() {
		AppRun.login(AppRun.newPhone());
		BabyInfoActivity info = AppRun.start(BabyInfoActivity.class);
		// Each save click toasts the message for the first empty field, and then the test fills
		// that field. Birthday and location get well-formed strings; name, sex and relation all
		// get "男".
		String[] messages = { "请填写宝宝名称", "请选择宝宝性别", "请选择宝宝生日", "请填写所在地", "请填写与宝宝的关系" };
		int[] fields = { R.id.baby_name, R.id.baby_sex, R.id.baby_birthday, R.id.baby_location, R.id.each_relationship };
		for (int i = 0; i < fields.length; i++) {
			click(info, R.id.save);
			assertEquals(messages[i], toast());
			((TextView) info.findViewById(fields[i])).setText(i == 2 ? "2025-05-05" : i == 3 ? "上海-上海" : "男");
		}
		// Items 20, 11 and 30 pick the current year's latest date on the wheels, a birthday after
		// today.
		click(info, R.id.baby_birthday);
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelVerticalView) d.findViewById(R.id.date_year)).setCurrentItem(20);
		((WheelVerticalView) d.findViewById(R.id.date_month)).setCurrentItem(11);
		((WheelVerticalView) d.findViewById(R.id.date_day)).setCurrentItem(30);
		dialogButton(R.id.dialog_positive);
		assertEquals("请选择正确的日期", toast());
		// The rejected date leaves the earlier birthday in place.
		assertEquals("2025-05-05", text(info, R.id.baby_birthday));
		// Save was never clicked with all fields filled, so nothing reached the server.
		assertEquals(0, babies().size());
	}

	/** Job 3: a row's photo opens the filled form; a new name and photo are saved; the current baby (another) keeps its stored name. */
	@Test
	public void editBaby() throws Exception {
		MainActivity main = AppRun.login(AppRun.newPhone());
		addBaby("小米", "男", "2025-06-01", "妈妈");
		String id = addBaby("小麦", "女", "2024-01-10", "奶奶");
		MyBabyActivity my = myBabies(main);
		// The head button on the second baby's row opens the form for that baby.
		click(row(rows(my), 1).findViewById(R.id.ic_head_btn));
		BabyInfoActivity info = AppRun.follow(my, BabyInfoActivity.class);
		// The form fills from the server asynchronously.
		waitFor(() -> text(info, R.id.baby_name).equals("小麦"));
		assertEquals("女", text(info, R.id.baby_sex));
		assertEquals("2024-01-10", text(info, R.id.baby_birthday));
		assertEquals("浙江-杭州", text(info, R.id.baby_location));
		AppRun.type(info, R.id.baby_name, "麦粒");
		pickPhoto(info);
		click(info, R.id.save);
		waitFor(info::isFinishing);
		JSONObject baby = server("getbaby", id).getJSONObject("data");
		assertEquals("麦粒", baby.getString("name"));
		assertFalse(baby.getString("photo_url").isEmpty());
		// Editing another baby must not rename the current one.
		assertEquals("小米", app().getCurrentBabyName());
	}

	/** Job 4: a long press deletes the baby on the server, with its local reminders; the current baby is cleared. */
	@Test
	public void deleteBaby() {
		MainActivity main = AppRun.login(AppRun.newPhone());
		String id = addBaby("小米", "男", "2025-06-01", "妈妈");
		// Flag "0" is the backend's success reply to the binding.
		assertEquals("0", call("binddevice", app().getCurrentSession(), "babyid", id, "devsn", "BN0001").getString("flag"));
		// A local reminder for this baby, which the deletion must remove too.
		AlarmModel alarm = new AlarmModel();
		alarm.babyId = id;
		alarm.name = "喂奶";
		AlarmDBHelper db = new AlarmDBHelper(main);
		db.createAlarm(alarm);
		MyBabyActivity my = myBabies(main);
		assertEquals(id, app().getCurrentBabyID());
		// Position 1 is the first baby, since position 0 is the header.
		rows(my).getOnItemLongClickListener().onItemLongClick(rows(my), null, 1, 1);
		assertEquals("您确定要删除小米宝宝吗？", text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
		dialogButton(R.id.dialog_positive);
		// Done when the reminders are gone and the list, now empty, shows the no-baby dialog.
		waitFor(() -> db.getAlarms().isEmpty() && shown(R.id.dialog_message)
				&& text(ShadowDialog.getLatestDialog(), R.id.dialog_message).equals("请先添加宝宝！"));
		assertEquals("", app().getCurrentBabyID());
		assertEquals(0, babies().size());
		// The deleted id now gets flag 9012 back instead of data.
		assertEquals("9012", server("getbaby", id).getString("flag"));
	}

	/** Job 5: a sensor is renamed (not to an empty name) and unbound; 添加设备 opens the binding screen for the baby. */
	@Test
	public void renameUnbindAndBindSensor() {
		MainActivity main = AppRun.login(AppRun.newPhone());
		String id = addBaby("小米", "男", "2025-06-01", "妈妈");
		assertEquals("0", call("binddevice", app().getCurrentSession(), "babyid", id, "devsn", "BN0001").getString("flag"));
		MyBabyActivity my = myBabies(main);
		// Row 0 is the first baby, because row() skips the header; its device list is nested in
		// the row.
		NoScrollListView devices = row(rows(my), 0).findViewById(R.id.listview);
		// An unnamed device shows its serial number.
		assertEquals("BN0001", text(devices.getAdapter().getView(0, null, devices), R.id.device_name));
		devices.performItemClick(null, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("修改设备名称", text(d, R.id.dialog_title));
		((TextView) d.findViewById(R.id.mark_name)).setText("");
		dialogButton(R.id.dialog_positive);
		assertEquals("请填写设备名称", toast());
		assertTrue(d.isShowing());
		((TextView) d.findViewById(R.id.mark_name)).setText("卧室");
		dialogButton(R.id.dialog_positive);
		// The rename reloads the list; device() reads the first device's name from the new rows.
		waitFor(() -> rows(my).getAdapter().getCount() > 1 && device(row(rows(my), 0)).equals("卧室"));
		NoScrollListView renamed = row(rows(my), 0).findViewById(R.id.listview);
		// A long press on the device asks to unbind it by its current name.
		renamed.getOnItemLongClickListener().onItemLongClick(renamed, null, 0, 0);
		assertEquals("您将解绑设备：卧室", text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
		dialogButton(R.id.dialog_positive);
		waitFor(() -> "设备解绑成功".equals(toast()));
		assertTrue(server("getbaby", id).getJSONObject("data").getJSONArray("devlist").isEmpty());
		// The list reloads again after the unbind before the add button is used.
		waitFor(() -> rows(my).getAdapter().getCount() > 1);
		click(row(rows(my), 0).findViewById(R.id.add_device));
		// The binding screen gets the baby's id in the "babyId" extra.
		assertEquals(id, AppRun.follow(my, DeviceMgrActivity.class).getIntent().getStringExtra("babyId"));
	}

	/**
	 * Returns "" when the row has no devices, otherwise the first device's name.
	 */
	static String device(View row) {
		ListView l = row.findViewById(R.id.listview);
		return l.getAdapter().getCount() == 0 ? "" : text(l.getAdapter().getView(0, null, l), R.id.device_name);
	}

	/** Job 9: the 提醒 tab's 身高体重 page puts the age wheel on the baby's row and shows that row of the girl's tables. */
	@Test
	public void growthStandard() {
		// A girl born 400 days ago, 13 months as the page shows it.
		MainActivity main = loginWithBaby(AppRun.newPhone(), "女", LocalDate.now().minusDays(400).toString());
		tab(main, 2);
		View alerts = AlertHomeFragment.instance.getView();
		// Child 3 of the 提醒 bar opens the 身高体重 page, a child fragment tagged
		// "AlertWhtHetFragment".
		click(((ViewGroup) alerts.findViewById(R.id.widget)).getChildAt(3));
		View page = AlertHomeFragment.instance.getChildFragmentManager().findFragmentByTag("AlertWhtHetFragment").getView();
		waitFor(() -> text(page, R.id.height_babyname).equals("小米"));
		assertEquals("身高体重", text(page, R.id.title));
		assertEquals("1岁1个月", text(page, R.id.height_babyage));
		assertEquals("1岁", wheel(page, R.id.height_age));
		// The age wheel rests on the "1岁" row, and the standard shows that row of the girls'
		// height table.
		assertEquals("68.9-79.2", wheel(page, R.id.height_standard));
		// Child 1 of the page's bar switches to weight, and the same age row now gives weight.
		click(((ViewGroup) page.findViewById(R.id.widget)).getChildAt(1));
		assertEquals("体重（kg）", text(page, R.id.height_state));
		assertEquals("7.0-11.5", wheel(page, R.id.height_standard));
	}

	/** Job 9 while the server is out of reach: the 身高体重 page still switches to weight. */
	@Test
	public void growthTabsWithoutReply() {
		MainActivity main = loginWithBaby(AppRun.newPhone(), "女", "2025-06-01");
		tab(main, 2);
		// Port 1 on the loopback address refuses the page's request, so it fails with the
		// load-failure toast.
		String server = Config.SERVER;
		Config.SERVER = "http://127.0.0.1:1";
		click(((ViewGroup) AlertHomeFragment.instance.getView().findViewById(R.id.widget)).getChildAt(3));
		waitFor(() -> app().getString(R.string.tips_failedload).equals(toast()));
		// The real address is restored before more screens are used. Config.SERVER is static, and
		// AppRun.server() also sets it again.
		Config.SERVER = server;
		View page = AlertHomeFragment.instance.getChildFragmentManager().findFragmentByTag("AlertWhtHetFragment").getView();
		click(((ViewGroup) page.findViewById(R.id.widget)).getChildAt(1));
		assertEquals("体重（kg）", text(page, R.id.height_state));
	}

	/** Job 9's rows: month by month in the first year, a row per 3 months up to 81 months, the last row beyond. */
	@Test
	public void growthRowForAge() {
		// The birthday is moved back for each case through editbaby, and a fresh WetHealthActivity
		// reads it each time.
		loginWithBaby(AppRun.newPhone(), "男", LocalDate.now().toString());
		String id = app().getCurrentBabyID();
		// 150 days is in the monthly first year and gives "5个月". 730 days falls on "2岁". 3650 days
		// is beyond 81 months, so the last row applies: 81 months is "6岁9个月".
		int[] days = { 150, 730, 3650 };
		String[] ages = { "5个月", "2岁", "6岁9个月" };
		String[] heights = { "61.7-70.1", "81.0-93.2", "110.1-130.5" };
		for (int i = 0; i < days.length; i++) {
			call("editbaby", app().getCurrentSession(), "babyid", id, "name", "小米", "sex", "男",
					"birthday", LocalDate.now().minusDays(days[i]).toString());
			WetHealthActivity w = AppRun.start(WetHealthActivity.class);
			View page = w.getWindow().getDecorView();
			waitFor(() -> text(page, R.id.height_babyname).equals("小米"));
			assertEquals(ages[i], wheel(page, R.id.height_age));
			assertEquals(heights[i], wheel(page, R.id.height_standard));
		}
	}
}
