/*
 * Drives the app's data tab end to end under Robolectric, against the server reached through
 * AppRun. Each test registers a fresh phone, creates a baby and uploads pee records through the
 * same server calls the monitor uses. It then opens one of the four data sub-tabs and checks what
 * the screens render. withBaby and upload prepare the server state, dataTab navigates, and rows,
 * row, text, topDot and digit read results back. The static baby field carries the last baby set
 * up, so later uploads and the rank check reuse its session and babyid. Every day is counted back
 * from LocalDate.now(), so expected labels are computed, not fixed.
 */
package com.cy.mmzl;

import static com.cy.mmzl.AppRun.row;
import static com.cy.mmzl.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cy.mmzl.activities.MainActivity;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.activities.MyBabyActivity;
import com.cy.mmzl.utils.Config;
import com.fz.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
	/**
	 * Format of the date part of each alarmtime and of birthdays passed to withBaby.
	 */
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	/**
	 * The last baby set up by withBaby, with its session and babyid. upload and percentShown reuse
	 * it after the helper returns.
	 */
	static JSONObject baby;

	/** Logs in, adds a baby with the given pees ("days-ago HH:mm") uploaded as the monitor does, and lets the app make it current. */
	static MainActivity withBaby(String birthday, String... pees) {
		// A new phone gives a user with no babies, so the baby added next is the only one the app
		// can make current.
		AppRun.login(AppRun.newPhone());
		JSONObject p = baby = new JSONObject();
		p.put("session", MyApplication.getInstance().getCurrentSession());
		p.put("name", "豆豆");
		p.put("birthday", birthday);
		p.put("sex", "男");
		p.put("relationship", "妈妈");
		// The babyid from the addbaby reply goes into the same object, which then serves as the
		// body of later uploads and as the key compared below.
		p.put("babyid", AppRun.call("addbaby", p).getJSONObject("data").getString("babyid"));
		upload(p, pees);
		MainActivity m = AppRun.start(MainActivity.class);
		// The tabs show data for the app's current baby, so this waits until the started activity
		// has picked this baby.
		AppRun.waitFor(() -> p.getString("babyid").equals(MyApplication.getInstance().getCurrentBabyID()));
		return m;
	}

	/** Uploads pees ("days-ago HH:mm") for the baby as the monitor does. */
	static void upload(JSONObject baby, String... pees) {
		// Each "days-ago HH:mm" string becomes one record with fixed humi and temperature; the
		// tests check only times and counts.
		JSONArray a = new JSONArray();
		for (String s : pees) {
			JSONObject e = new JSONObject();
			e.put("humi", "80");
			e.put("temperature", "36");
			// With today as day D, "1 09:15" becomes D minus one day in yyyy-MM-dd, then "
			// 09:15:00".
			e.put("alarmtime", LocalDate.now().minusDays(Integer.parseInt(s.split(" ")[0])).format(DAY) + " " + s.split(" ")[1] + ":00");
			a.add(e);
		}
		// peealarm is replaced on each call, so each upload sends only its own pees; with no pees
		// an empty array is sent.
		baby.put("peealarm", a);
		AppRun.call("batchsubmitpeealarm", baby);
	}

	/** Opens the data tab and the given data sub-tab; returns that sub-tab's fragment view. */
	static View dataTab(MainActivity m, int tab, String tag) {
		// Child 1 of the main widget opens the data tab. The DATA fragment's widget children are
		// the sub-tabs, which tests open as 0 DAILYY, 1 RECORD, 2 CURVE and 3 RANKING.
		AppRun.click(((ViewGroup) m.findViewById(R.id.widget)).getChildAt(1));
		Fragment data = m.getSupportFragmentManager().findFragmentByTag("DATA");
		AppRun.click(((ViewGroup) data.getView().findViewById(R.id.widget)).getChildAt(tab));
		return m.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/**
	 * Returns -1 while no adapter is set, so a wait for 0 rows cannot pass before the list has
	 * loaded. Header and footer views are not counted: 4 items with one header and one footer give
	 * 2.
	 */
	static int rows(ListView l) {
		return l.getAdapter() == null ? -1 : l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	@Test
	public void dailyRecords() {
		// Two pees today and one yesterday.
		MainActivity m = withBaby("2025-06-01", "0 08:05", "0 13:40", "1 09:15");
		View v = dataTab(m, 0, "DAILYY");
		ListView list = ((PullToRefreshListView) v.findViewById(R.id.listview)).getRefreshableView();
		AppRun.waitFor(() -> rows(list) == 2);
		assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), text(v, R.id.tv_data_daily_time));
		// Rows run in time order, so 08:05 comes before 13:40.
		assertEquals("08:05", text(row(list, 0), R.id.tv_data_time));
		// The left arrow steps back one day, and the list reloads with yesterday's single pee.
		AppRun.click(v.findViewById(R.id.iv_daily_img_left));
		AppRun.waitFor(() -> rows(list) == 1);
		assertEquals("09:15", text(row(list, 0), R.id.tv_data_time));
		assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), text(v, R.id.tv_data_daily_time));
		AppRun.click(v.findViewById(R.id.iv_daily_img_left));
		// Two days back has no records, so the empty view shows. The count is 0 rather than -1
		// because the adapter is already set.
		AppRun.waitFor(() -> v.findViewById(R.id.emptyview).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list));
	}

	/** The 14-day and no-tomorrow bounds, and the empty day's message. */
	@Test
	public void dailyBounds() {
		// A single pee 14 days back, on the oldest day the tab allows.
		MainActivity m = withBaby("2025-06-01", "14 07:00");
		View v = dataTab(m, 0, "DAILYY");
		ListView list = ((PullToRefreshListView) v.findViewById(R.id.listview)).getRefreshableView();
		AppRun.waitFor(() -> "今日没有尿尿哟！".equals(text(v.findViewById(R.id.emptyview), 0)));
		// Stepping past today is refused with a toast.
		AppRun.click(v.findViewById(R.id.iv_daily_img_right));
		assertEquals("还不能查询明天的信息哟！", AppRun.toast());
		// Fourteen steps back reach the 15th day counting today.
		for (int i = 0; i < 14; i++)
			AppRun.click(v.findViewById(R.id.iv_daily_img_left));
		AppRun.waitFor(() -> rows(list) == 1);
		assertEquals("07:00", text(row(list, 0), R.id.tv_data_time));
		// A 15th step back would leave the window, so only the toast appears.
		AppRun.click(v.findViewById(R.id.iv_daily_img_left));
		assertEquals("只能查询到15天以内的数据！", AppRun.toast());
		AppRun.click(v.findViewById(R.id.iv_daily_img_right));
		AppRun.waitFor(() -> v.findViewById(R.id.emptyview).getVisibility() == View.VISIBLE);
		// An empty past day uses the 本日 message, where today uses 今日.
		assertEquals("本日没有尿尿哟！", text(v.findViewById(R.id.emptyview), 0));
	}

	@Test
	public void recordBars() {
		// Two pees today and three on the day three days back.
		MainActivity m = withBaby("2025-06-01", "0 08:00", "0 12:00", "3 01:00", "3 02:00", "3 03:00");
		View v = dataTab(m, 1, "RECORD");
		ViewGroup bars = v.findViewById(R.id.hslistview);
		// Fifteen bars, for today and the 14 days before it. The index is 14 minus days back, so
		// bar 11 is three days ago.
		AppRun.waitFor(() -> bars.getChildCount() == 15);
		assertEquals("2", text(v, R.id.tv_data_record_conut));
		assertEquals("今日尿尿", text(v, R.id.tv_record_choose));
		LocalDate d = LocalDate.now().minusDays(3);
		assertEquals(d.getMonthValue() + "/" + d.getDayOfMonth(), text(bars.getChildAt(11), R.id.child_below));
		AppRun.click(bars.getChildAt(11));
		assertEquals("3", text(v, R.id.tv_data_record_conut));
		assertEquals(d.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")) + "尿尿记录", text(v, R.id.tv_data_record_data));
		assertEquals("本日尿尿", text(v, R.id.tv_record_choose));
		// The arrow steps from the picked day: three days back becomes two days back, which has no
		// pees.
		AppRun.click(v.findViewById(R.id.iv_daily_img_right));
		assertEquals("0", text(v, R.id.tv_data_record_conut));
	}

	/** The arrows stop at today and 14 days back. */
	@Test
	public void recordBounds() {
		MainActivity m = withBaby("2025-06-01", "14 08:00");
		View v = dataTab(m, 1, "RECORD");
		ViewGroup bars = v.findViewById(R.id.hslistview);
		AppRun.waitFor(() -> bars.getChildCount() == 15);
		AppRun.click(v.findViewById(R.id.iv_daily_img_right));
		assertEquals("还不能查询明天的信息哟！", AppRun.toast());
		for (int i = 0; i < 14; i++)
			AppRun.click(v.findViewById(R.id.iv_daily_img_left));
		// After 14 steps back, the oldest day's single pee is counted. The refused 15th step below
		// leaves that count unchanged.
		assertEquals("1", text(v, R.id.tv_data_record_conut));
		AppRun.click(v.findViewById(R.id.iv_daily_img_left));
		assertEquals("只能查询到15天以内的数据！", AppRun.toast());
		assertEquals("1", text(v, R.id.tv_data_record_conut));
	}

	/** An arrow tapped while the bars could not be loaded steps the day. */
	@Test
	public void recordArrowWithoutBars() {
		MainActivity m = withBaby("2025-06-01", "1 08:00");
		// Port 1 on loopback refuses connections, so loading the bars fails. Config.SERVER is
		// static and shared by later tests, so it is restored in finally.
		String server = Config.SERVER;
		Config.SERVER = "http://127.0.0.1:1";
		try {
			View v = dataTab(m, 1, "RECORD");
			// The arrow moves the caption one day back even though no bars were loaded.
			AppRun.click(v.findViewById(R.id.iv_daily_img_left));
			assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")) + "尿尿记录",
					text(v, R.id.tv_data_record_data));
		} finally {
			Config.SERVER = server;
		}
	}

	/** Leaves the app and comes back to it. */
	static void leaveAndReturn(MainActivity m) {
		// Pausing and then resuming through Instrumentation stands for leaving the app and
		// returning; idle runs what the resume posted.
		new Instrumentation().callActivityOnPause(m);
		new Instrumentation().callActivityOnResume(m);
		AppRun.idle();
	}

	/** After a past day, a return shows today again: its label and its rows. */
	@Test
	public void dailyReturnShowsToday() {
		// Three pees today and two yesterday, so the row count tells which day is shown.
		MainActivity m = withBaby("2025-06-01", "0 08:00", "0 09:00", "0 10:00", "1 08:00", "1 09:00");
		View v = dataTab(m, 0, "DAILYY");
		ListView list = ((PullToRefreshListView) v.findViewById(R.id.listview)).getRefreshableView();
		AppRun.waitFor(() -> rows(list) == 3);
		AppRun.click(v.findViewById(R.id.iv_daily_img_left));
		AppRun.waitFor(() -> rows(list) == 2);
		// The return resets the tab to today, so the count goes from 2 back to 3.
		leaveAndReturn(m);
		AppRun.waitFor(() -> rows(list) == 3);
		assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), text(v, R.id.tv_data_daily_time));
	}

	/** After a picked past bar, a refresh and a return show today: caption, count and highlighted bar; the arrows step from it. */
	@Test
	public void recordRefreshAndReturnShowToday() {
		// Per-day counts: 3 today, 2 yesterday and 4 three days back, so the count alone
		// identifies the shown day.
		MainActivity m = withBaby("2025-06-01", "0 08:00", "0 09:00", "0 10:00", "1 08:00", "1 09:00", "3 08:00", "3 09:00", "3 10:00", "3 11:00");
		View v = dataTab(m, 1, "RECORD");
		ViewGroup bars = v.findViewById(R.id.hslistview);
		AppRun.waitFor(() -> bars.getChildCount() == 15);
		AppRun.click(bars.getChildAt(11));
		assertEquals("4", text(v, R.id.tv_data_record_conut));
		// title_back of the DATA fragment acts as the refresh button.
		AppRun.click(m.getSupportFragmentManager().findFragmentByTag("DATA").getView().findViewById(R.id.title_back));
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")) + "尿尿记录";
		// Once the refresh has landed, today's bar 14 loses its M/d date label while bar 11 keeps
		// one. The marking has moved off the picked bar back to today.
		AppRun.waitFor(() -> !text(bars.getChildAt(14), R.id.child_below).contains("/"));
		assertTrue(text(bars.getChildAt(11), R.id.child_below).contains("/"));
		assertEquals(today + " 3", text(v, R.id.tv_data_record_data) + " " + text(v, R.id.tv_data_record_conut));
		// The arrows step from today, so one step back shows yesterday with 2.
		AppRun.click(v.findViewById(R.id.iv_daily_img_left));
		assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")) + "尿尿记录 2",
				text(v, R.id.tv_data_record_data) + " " + text(v, R.id.tv_data_record_conut));
		leaveAndReturn(m);
		// The return leaves the same state as the refresh: today marked, yesterday's bar 13 still
		// dated, and today's caption and count.
		AppRun.waitFor(() -> !text(bars.getChildAt(14), R.id.child_below).contains("/"));
		assertTrue(text(bars.getChildAt(13), R.id.child_below).contains("/"));
		assertEquals(today + " 3", text(v, R.id.tv_data_record_data) + " " + text(v, R.id.tv_data_record_conut));
	}

	/** The hour-9 dot stands at 2 pees over 7 days and at 16 over 30 days, where the scale doubles to 21. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void curve() {
		// Twelve pees at hour 9 twenty days back and hour 9 on days 0 and 1, which gives 2 within
		// 7 days. Two more at hour 9 ten days back bring the 30-day total to 16. One pee at hour
		// 20 falls outside hour 9. NATIVE graphics make draw write real pixels for topDot to read.
		String[] pees = new String[17];
		for (int i = 0; i < 12; i++)
			pees[i] = "20 09:" + (10 + i);
		System.arraycopy(new String[] { "0 09:10", "1 09:20", "10 09:30", "10 09:40", "2 20:00" }, 0, pees, 12, 5);
		MainActivity m = withBaby("2025-06-01", pees);
		View v = dataTab(m, 2, "CURVE");
		View chart = v.findViewById(R.id.lineChartView_right);
		AppRun.waitFor(() -> topDot(chart) != null);
		// Hours 0 to 23 spread over 23 steps, from x 70 to w minus 100. For w = 1000, x9 = 70 +
		// 830 * 9 / 23 ≈ 394.8.
		int w = chart.getLayoutParams().width - 10, bottom = chart.getLayoutParams().height - 10 - 35;
		float x9 = 70 + (w - 170) * 9 / 23f;
		assertEquals(x9, topDot(chart)[0], 6);
		// The dot stands 2/11 of the span from bottom up to y 90. The first blue pixel's y plus 4
		// must land within 4 pixels of it.
		assertEquals(bottom - (bottom - 90) * 2 / 11f, topDot(chart)[1] + 4, 4);
		// title_rd_3 selects the 30-day range. The chart redraws only after the reload, so the
		// check waits for the dot to reach 16/21 of the span.
		AppRun.click(v.findViewById(R.id.title_rd_3));
		AppRun.waitFor(() -> Math.abs(bottom - (bottom - 90) * 16 / 21f - topDot(chart)[1] - 4) <= 4);
		assertEquals(x9, topDot(chart)[0], 6);
	}

	static int[] topDot(View chart) {
		// The bitmap matches the layout size; its height is at least 1 because createBitmap
		// rejects a zero size.
		Bitmap b = Bitmap.createBitmap(chart.getLayoutParams().width, Math.max(1, chart.getLayoutParams().height), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(b));
		int blue = chart.getResources().getColor(R.color.line_bule);
		// Rows are scanned top down, and each row left to right, so the first exact match is the
		// highest blue pixel. Returns null while nothing blue has been drawn, which the curve test
		// waits on.
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) == blue)
					return new int[] { x, y };
		return null;
	}

	@Test
	public void ranking() {
		// Record i lands i/10 days back at hour i%10: ten today at 00:00 to 09:00, ten yesterday
		// and one two days back, 21 in all.
		String[] pees = new String[21];
		for (int i = 0; i < 21; i++)
			pees[i] = i / 10 + " 0" + i % 10 + ":00";
		MainActivity m = withBaby(LocalDate.now().minusDays(400).format(DAY), pees);
		View v = dataTab(m, 3, "RANKING");
		// Waits for both the ranking panel and the filled-in name before reading anything.
		AppRun.waitFor(() -> v.findViewById(R.id.ll_show_ranking).getVisibility() == View.VISIBLE && !text(v, R.id.tv_data_ranking_beibi_name).isEmpty());
		assertEquals("豆豆", text(v, R.id.tv_data_ranking_beibi_name));
		assertEquals("1岁1个月零5天", text(v, R.id.tv_data_ranking_beibi_age));
		assertEquals(R.drawable.ic_male, shadowOf(((ImageView) v.findViewById(R.id.iv_baby_sex)).getDrawable()).getCreatedFromResId());
		// 21 activities give lv2 and 9 to go, so the next level is at 30.
		assertEquals("lv2", text(v, R.id.tv_data_ranking_grade_number));
		assertEquals("硬件活跃次数：21次", text(v, R.id.tv_data_ranking_upgrade));
		assertEquals("距下次升级还需：9次", text(v, R.id.tv_data_ranking_next_upgrade));
		ViewGroup level = v.findViewById(R.id.ll_level);
		assertEquals(2, level.getChildCount());
		assertEquals(R.drawable.ic_stars, shadowOf(((ImageView) level.getChildAt(0)).getDrawable()).getCreatedFromResId());
		percentShown(v);
	}

	/** The percentage digits as the server's percent gives them: tens (or "1" of 100) and units. */
	static void percentShown(View v) {
		// The expected digits come from the server's own getrank percent for this baby, with "%"
		// stripped, since the rank depends on other babies there.
		int p = Integer.parseInt(AppRun.call("getrank", baby).getJSONObject("data").getString("percent").replace("%", ""));
		assertEquals(p == 100, v.findViewById(R.id.tv_data_surpass0).getVisibility() == View.VISIBLE);
		// For p = 47: tens number_first_4, units number_last_7. For p = 5: tens hidden (-1), units
		// 5. For p = 100: surpass0 shown, tens number_last_0, units number_last_0.
		assertEquals(p < 10 ? -1 : p == 100 ? 0 : p / 10, digit(v, R.id.tv_data_surpass1, p == 100 ? "number_last_" : "number_first_"));
		assertEquals(p % 10, digit(v, R.id.tv_data_surpass12, "number_last_"));
	}

	/** The digit that the shown image's background gives, or -1. */
	static int digit(View v, int id, String prefix) {
		View d = v.findViewById(id);
		if (d.getVisibility() != View.VISIBLE)
			return -1;
		// The background's source resource is matched against drawables named prefix plus 0 to 9
		// in the app package. Returns -1 if the view is hidden or no name matches.
		int res = shadowOf(d.getBackground()).getCreatedFromResId();
		for (int i = 0; i < 10; i++)
			if (v.getResources().getIdentifier(prefix + i, "drawable", "com.cy.mmzl") == res)
				return i;
		return -1;
	}

	/** Level 0 shows its label instead of icons, 0% (another baby has more pees) one digit; a refresh after 10 more pees shows level 1. */
	@Test
	public void rankingLevelZeroThenRefresh() {
		// No pees, so the baby sits at level 0.
		MainActivity m = withBaby("2025-06-01");
		// A second baby of the same user, built from baby's fields with its own babyid and one pee
		// yesterday. It outranks ours, which gives 0%.
		JSONObject other = (JSONObject) baby.clone();
		other.put("babyid", AppRun.call("addbaby", other).getJSONObject("data").getString("babyid"));
		upload(other, "1 08:00");
		View v = dataTab(m, 3, "RANKING");
		AppRun.waitFor(() -> v.findViewById(R.id.ll_show_ranking).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, v.findViewById(R.id.tv_level_zero).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.ll_level).getVisibility());
		assertEquals("距下次升级还需：10次", text(v, R.id.tv_data_ranking_next_upgrade));
		// At 0%, the tens digit is hidden and the units digit shows 0.
		assertEquals(-1, digit(v, R.id.tv_data_surpass1, "number_first_"));
		assertEquals(0, digit(v, R.id.tv_data_surpass12, "number_last_"));
		// Ten pees today bring the count to 10, which shows as lv1 once refreshed.
		upload(baby, "0 00:00", "0 00:01", "0 00:02", "0 00:03", "0 00:04", "0 00:05", "0 00:06", "0 00:07", "0 00:08", "0 00:09");
		AppRun.click(m.getSupportFragmentManager().findFragmentByTag("DATA").getView().findViewById(R.id.title_back));
		AppRun.waitFor(() -> "lv1".equals(text(v, R.id.tv_data_ranking_grade_number)));
		assertEquals(View.GONE, v.findViewById(R.id.tv_level_zero).getVisibility());
		assertEquals(1, ((ViewGroup) v.findViewById(R.id.ll_level)).getChildCount());
		percentShown(v);
	}

	/** The profile and rank of a refresh that come back after the app was closed change nothing. */
	@Test
	public void rankingRepliesAfterClosing() {
		// Ten pees today, all on the hour 00:00 to 09:00.
		String[] pees = new String[10];
		for (int i = 0; i < 10; i++)
			pees[i] = "0 0" + i + ":00";
		MainActivity m = withBaby("2025-06-01", pees);
		dataTab(m, 3, "RANKING");
		// The refresh is started with a plain performClick and the activity is destroyed right
		// after, so the profile and rank replies arrive after closing. The test passes once every
		// shown dialog has stopped showing.
		m.getSupportFragmentManager().findFragmentByTag("DATA").getView().findViewById(R.id.title_back).performClick();
		new Instrumentation().callActivityOnDestroy(m);
		AppRun.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	/** Refresh reloads the shown tab; sharing checks that the app is there, then sends the tab's picture. */
	@Test
	public void refreshAndShare() throws Exception {
		MainActivity m = withBaby("2025-06-01", "0 00:10");
		// data is the DATA fragment's view, which holds the refresh and share buttons.
		View v = dataTab(m, 0, "DAILYY"), data = m.getSupportFragmentManager().findFragmentByTag("DATA").getView();
		ListView list = ((PullToRefreshListView) v.findViewById(R.id.listview)).getRefreshableView();
		AppRun.waitFor(() -> rows(list) == 1);
		// 00:20 is uploaded after the list has loaded, so only the refresh can show it. Time order
		// puts it at row 1.
		upload(baby, "0 00:20");
		AppRun.click(data.findViewById(R.id.title_back));
		AppRun.waitFor(() -> rows(list) == 2);
		assertEquals("00:20", text(row(list, 1), R.id.tv_data_time));

		// Only the package behind the weixin button is registered, so the sina button reports the
		// app as missing.
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(m.getPackageManager()).installPackage(wx);
		AppRun.click(data.findViewById(R.id.title_right_tv));
		Dialog d = ShadowDialog.getLatestDialog();
		AppRun.click(d.findViewById(R.id.iv_sina));
		assertEquals("您还没有安装该应用", AppRun.toast());
		AppRun.click(d.findViewById(R.id.iv_weixin));
		// The weixin button starts an activity whose EXTRA_STREAM Uri points to a picture file; it
		// must decode to a bitmap. The dialog closes afterwards.
		Intent share = shadowOf(m).getNextStartedActivity();
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
		File png = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(BitmapFactory.decodeFile(png.getPath()).getWidth() > 0);
		assertFalse(d.isShowing());
	}

	/** Without a current baby the data tab sends the user to pick one. */
	@Test
	public void noBaby() {
		// A new user with no babies, so there is no current baby.
		MainActivity m = AppRun.login(AppRun.newPhone());
		AppRun.click(((ViewGroup) m.findViewById(R.id.widget)).getChildAt(1));
		assertEquals("请先选择一个宝宝", AppRun.toast());
		AppRun.follow(m, MyBabyActivity.class);
	}
}
