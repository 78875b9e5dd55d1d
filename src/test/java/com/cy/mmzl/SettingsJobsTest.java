/*
 * Drives the settings page, logout, the more-tab pages, the main tabs and the handling of server
 * errors through the real activities under Robolectric. Each test logs in a number from
 * AppRun.newPhone() through the shared login helpers, clicks views, and then checks three things:
 * the MyApplication singleton, the toasts, and the intents the activities started. Some steps
 * change state on the backend directly with AppRun.call, so the app finds the change on its next
 * request.
 */
package com.cy.mmzl;

import static com.cy.mmzl.AccountJobsTest.loginWithBaby;
import static com.cy.mmzl.AccountJobsTest.more;
import static com.cy.mmzl.AccountJobsTest.str;
import static com.cy.mmzl.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cy.mmzl.activities.BindAccountActivity;
import com.cy.mmzl.activities.HelpActivity;
import com.cy.mmzl.activities.LoginActivity;
import com.cy.mmzl.activities.MainActivity;
import com.cy.mmzl.activities.MallActivity;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.activities.MyBabyActivity;
import com.cy.mmzl.activities.OftenQuestionsActivity;
import com.cy.mmzl.activities.SelectRingActivity;
import com.cy.mmzl.activities.SettingActivity;
import com.cy.mmzl.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/**
 * Robolectric runs the activities on the JVM, and the tests read app state from
 * MyApplication.getInstance() rather than from the views.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	/** Job 9: notices, sensitivity, alarm ring and the update check. */
	@Test
	public void settingsAreStored() {
		MainActivity main = loginWithBaby(AppRun.newPhone());
		SettingActivity s = more(main, R.id.more_setting, SettingActivity.class);
		MyApplication app = MyApplication.getInstance();
		AppRun.click(s, R.id.msg_default);
		AppRun.click(s, R.id.music_default);
		AppRun.click(s, R.id.shake_default);
		// This single assertFalse holds only when, after the three clicks, message and music
		// notices are off and shake is on.
		assertFalse(app.isIsMsgNotice() || app.isIsMusicNotice() || !app.isIsShakeNotice());
		AppRun.click(s, R.id.protect_default);
		assertTrue(app.isIsProtectNotice());
		// Turning protection on must also leave a dialog showing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		SeekBar bar = s.findViewById(R.id.seekbar);
		bar.setProgress(80);
		// setProgress does not fire onStopTrackingTouch, which Android calls only at the end of a
		// touch drag, so the test calls the listener itself.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// The stop handler is expected to move 80 up to 100 and to store sensitivity 5, whose
		// label is 强.
		assertEquals(100, bar.getProgress());
		assertEquals(5, app.getSensitivity());
		assertEquals("强", text(s, R.id.sens_desc));
		AppRun.click(s, R.id.ring_name);
		// Robolectric only records the start-for-result, so the test launches SelectRingActivity
		// itself with that same intent.
		ShadowActivity.IntentForResult asked = shadowOf(s).getNextStartedActivityForResult();
		SelectRingActivity ring = AppRun.start(SelectRingActivity.class, asked.intent);
		// ShadowMediaPlayer fails on a data source it has no MediaInfo for; this registers the raw
		// ring as 500 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s, Uri.parse("android.resource://com.cy.mmzl/" + R.raw.baba)),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		ListView list = ring.findViewById(R.id.listview_home);
		shadowOf(list).performItemClick(1);
		AppRun.click(ring, R.id.title_right_img);
		// This hands the ring page's result code and intent to the settings page's
		// onActivityResult by hand.
		shadowOf(s).receiveResult(asked.intent, shadowOf(ring).getResultCode(), shadowOf(ring).getResultIntent());
		assertEquals("爸爸我尿尿了", text(s, R.id.ring_name));
		// List position 1 is stored as music index "2".
		assertEquals("2", app.getMusicIndex());
		AppRun.click(s, R.id.layout_version);
		// The update check answers asynchronously, so the test polls until the toast appears.
		AppRun.waitFor(() -> "已是最新版本".equals(AppRun.toast()));
	}

	/** Job 9 and 13: logout clears the session and the push alias and opens the login screen. */
	@Test
	public void logoutClearsSession() {
		MainActivity main = loginWithBaby(AppRun.newPhone());
		// The session is kept so the test can ask the server about it after logout.
		String session = MyApplication.getInstance().getCurrentSession();
		SettingActivity s = more(main, R.id.more_setting, SettingActivity.class);
		AppRun.click(s, R.id.login_out);
		AppRun.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(main.isFinishing() && s.isFinishing());
		// The login screen gets type 1 here, while the intro gives it 0.
		assertEquals(1, AppRun.follow(s, LoginActivity.class).getIntent().getIntExtra("type", 0));
		assertFalse(MyApplication.getInstance().isLogin());
		assertEquals("", MyApplication.getInstance().getCurrentBabyID());
		List<ShadowLog.LogItem> push = ShadowLog.getLogsForTag("JPush");
		assertEquals("setAlias ", push.get(push.size() - 1).msg);
		// Logout reaches the server asynchronously; the old session must come to give flag 9910 on
		// getinfo.
		AppRun.waitFor(() -> "9910".equals(AppRun.call("getinfo", session).getString("flag")));
	}

	/** Job 10: the points, shop and activities pages, the FAQ and help. */
	@Test
	public void moreTabPages() {
		String phone = AppRun.newPhone();
		MainActivity main = loginWithBaby(phone);
		WebViewActivity score = more(main, R.id.tab_jifen, WebViewActivity.class);
		assertEquals("积分", text(score, R.id.title));
		WebView web = score.findViewById(R.id.info_webView);
		// The points page URL carries the logged-in phone number as its account parameter.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/pages/score.html?account=" + phone));
		MallActivity mall = more(main, R.id.tab_store, MallActivity.class);
		assertEquals("商城", text(mall, R.id.title));
		assertTrue(mall.getIntent().getStringExtra("url").contains("/pages/shop.html"));
		assertEquals("活动", text(more(main, R.id.tab_activity, WebViewActivity.class), R.id.title));
		SettingActivity s = more(main, R.id.more_setting, SettingActivity.class);
		AppRun.click(s, R.id.layout_help);
		AppRun.follow(s, HelpActivity.class);
		AppRun.click(s, R.id.layout_questions);
		OftenQuestionsActivity q = AppRun.follow(s, OftenQuestionsActivity.class);
		ListView list = q.findViewById(R.id.listview_home);
		assertEquals(9, list.getAdapter().getCount());
		// getView(2, …) builds the third row, which is why answer3 is expected; the click and the
		// checks use this same detached row.
		View row = list.getAdapter().getView(2, null, list);
		AppRun.click(row.findViewById(R.id.layout_item));
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_answer).getVisibility());
		assertEquals(str(R.string.answer3), ((TextView) row.findViewById(R.id.question_answer)).getText().toString());
	}

	/** Job 11: the five tabs; those after the first ask for a baby when there is none (Settings' device row then does nothing). */
	@Test
	public void mainTabsNeedABaby() {
		MainActivity main = AppRun.login(AppRun.newPhone());
		AppRun.click(main, R.id.title_right_tv);
		// No baby is chosen here; the test expects this click to start nothing that breaks the
		// steps below.
		AppRun.click(AppRun.follow(main, SettingActivity.class), R.id.layout_deviceversion);
		ViewGroup tabs = main.findViewById(R.id.widget);
		for (int i = 1; i < 5; i++) {
			while (shadowOf(main).getNextStartedActivity() != null) ;
			AppRun.click(tabs.getChildAt(i));
			assertEquals("请先选择一个宝宝", AppRun.toast());
			assertTrue(tabs.getChildAt(0).isSelected());
			assertEquals(MyBabyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		MainActivity withBaby = loginWithBaby(AppRun.newPhone());
		tabs = withBaby.findViewById(R.id.widget);
		String[] tags = { "DATA", "ALERT", "KNOWLEDGE", "MORE", "MONITOR" };
		for (int i = 0; i < 5; i++) {
			// (i + 1) % 5 clicks tabs 1, 2, 3, 4 and then 0, so tab 0 must show MONITOR when i is
			// 4.
			AppRun.click(tabs.getChildAt((i + 1) % 5));
			assertTrue(tags[i], withBaby.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
		}
	}

	/** Job 12: an expired session logs out; a removed baby is cleared and the baby list opens. */
	@Test
	public void serverFlagsResetSessionOrBaby() {
		MainActivity main = loginWithBaby(AppRun.newPhone());
		MyApplication app = MyApplication.getInstance();
		// Ending the session on the server behind the app's back makes the next request of the
		// bind page fail.
		AppRun.call("loginout", app.getCurrentSession());
		BindAccountActivity u = more(main, R.id.other_account, BindAccountActivity.class);
		AppRun.waitFor(u::isFinishing);
		assertEquals(str(R.string.login_expiration), AppRun.toast());
		assertTrue(main.isFinishing());
		assertFalse(app.isLogin());
		AppRun.follow(u, LoginActivity.class);
		// The static field still points at the finished bind page from the first half, so it is
		// cleared before the second login.
		BindAccountActivity.instance = null;
		MainActivity second = loginWithBaby(AppRun.newPhone());
		// The baby is deleted on the server while the app still has it as the current baby.
		AppRun.call("deletebaby", app.getCurrentSession(), "babyid", app.getCurrentBabyID());
		while (shadowOf(second).getNextStartedActivity() != null) ;
		// Tab 1 makes a request that finds the baby gone.
		AppRun.click(((ViewGroup) second.findViewById(R.id.widget)).getChildAt(1));
		AppRun.waitFor(() -> app.getCurrentBabyID().isEmpty());
		assertEquals(str(R.string.baby_remove), AppRun.toast());
		Intent next = shadowOf(second).getNextStartedActivity();
		assertEquals(MyBabyActivity.class.getName(), next.getComponent().getClassName());
	}
}
