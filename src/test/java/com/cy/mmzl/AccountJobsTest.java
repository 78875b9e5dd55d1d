/*
 * Robolectric tests of the account screens: registration, login, third-party sign-in, password
 * recovery and change, provider binding, the image disk cache, profile editing and feedback. Each
 * test drives real activities with AppRun's start, type, click and follow helpers, then checks
 * toasts, screen state and the backend's answers read through AppRun.call. Robolectric only
 * records the activities a screen starts, so a test starts each next screen itself and hands
 * results back with receiveResult. The SMS code a screen asked for is read out of SMSSDK by
 * reflection. The static LoginActivity and BindAccountActivity instances are cleared before every
 * test so that no screen from an earlier test receives a later test's answers.
 */
package com.cy.mmzl;

import static com.cy.mmzl.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cy.mmzl.activities.BindAccountActivity;
import com.cy.mmzl.activities.FeedBackActivity;
import com.cy.mmzl.activities.LoginActivity;
import com.cy.mmzl.activities.MainActivity;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.activities.PwdAndThirdLoginActivity;
import com.cy.mmzl.activities.PwdFinishActivity;
import com.cy.mmzl.activities.RegisterActivity;
import com.cy.mmzl.activities.UserAgreementActivity;
import com.cy.mmzl.activities.UserInfoActivity;
import com.cy.mmzl.activities.VerifyAndThirdLoginActivity;
import com.cy.mmzl.utils.Config;
import com.cy.mmzl.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import cn.smssdk.SMSSDK;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Runs before every test. SMS handlers are dropped first, and then the two static screen
	 * references are cleared, so callbacks can only reach screens created by the current test.
	 */
	@Before
	public void reset() {
		// Screens of earlier tests are gone: nothing of theirs hears SMS or WeChat answers.
		SMSSDK.unregisterAllEventHandler();
		// The same call returns the BackendServer whose private feedback list sendFeedback reads.
		AppRun.server();
		LoginActivity.instance = null;
		BindAccountActivity.instance = null;
	}

	/** The code the SMS stand-in "sent" to this phone. */
	@SuppressWarnings("unchecked")
	static String sms(String phone) {
		try {
			// sentCodes is a private static map keyed by "86" followed by the phone number. The
			// lookup yields null until a code has been sent, which is why registerChecks waits for
			// a non-null value.
			Field f = SMSSDK.class.getDeclaredField("sentCodes");
			f.setAccessible(true);
			return ((Map<String, String>) f.get(null)).get("86" + phone);
		} catch (ReflectiveOperationException e) {
			// Wrapping the checked exception lets sms be called inside waitFor lambdas and in
			// tests that declare no exceptions.
			throw new RuntimeException(e);
		}
	}

	static String str(int id) {
		return MyApplication.getInstance().getString(id);
	}

	/** An account with password secret1 and one baby, logged in through the login screen. */
	static MainActivity loginWithBaby(String phone) {
		// The baby is added on the server before login, so the app finds it at login; the wait
		// ends once the app has made that baby current, which the More tab flows rely on.
		String s = AppRun.register(phone);
		AppRun.call("addbaby", s, "name", "豆豆", "sex", "1", "birthday", "2026-06-01", "relationship", "妈妈");
		MainActivity main = AppRun.login(phone);
		AppRun.waitFor(() -> !MyApplication.getInstance().getCurrentBabyID().isEmpty());
		return main;
	}

	static LoginActivity login(String phone, String pwd) {
		// Each call opens a fresh login screen and does not wait for the answer: callers either
		// read the toast of a local check or wait for the screen to finish.
		LoginActivity login = AppRun.start(LoginActivity.class);
		AppRun.type(login, R.id.login_account, phone);
		AppRun.type(login, R.id.login_psw, pwd);
		AppRun.click(login, R.id.login);
		return login;
	}

	/** Taps a row of the More tab and starts the screen it opens. */
	static <T extends Activity> T more(MainActivity main, int row, Class<T> type) {
		// Child 4 of the bottom bar is the More tab. The loop after the tap drains every activity
		// start queued so far, so the peek below can only see the screen that the row tap opens.
		AppRun.click(((ViewGroup) main.findViewById(R.id.widget)).getChildAt(4));
		while (shadowOf(main).getNextStartedActivity() != null) ;
		AppRun.click(main.getSupportFragmentManager().findFragmentByTag("MORE").getView().findViewById(row));
		AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return AppRun.follow(main, type);
	}

	/** Job 2: register with an SMS code; the login screen is filled in and logs in. */
	@Test
	public void registerFillsLogin() throws Exception {
		LoginActivity login = AppRun.start(LoginActivity.class);
		AppRun.click(login, R.id.register);
		// The request code must be 1, and the same intent is used at the end to hand the register
		// screen's result back to the login screen.
		ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(1, asked.requestCode);
		// The register screen is started by hand with the intent the login screen asked for,
		// because Robolectric only records the request.
		RegisterActivity reg = AppRun.start(RegisterActivity.class, asked.intent);
		AppRun.click(reg, R.id.register_agreement);
		UserAgreementActivity ua = AppRun.follow(reg, UserAgreementActivity.class);
		// The agreement screen's window title and its title view must show the same text.
		assertEquals(ua.getTitle().toString(), text(ua, R.id.title));
		String phone = AppRun.newPhone();
		AppRun.type(reg, R.id.edt_phone, phone);
		AppRun.click(reg, R.id.pwd_verify2);
		// The code button turns disabled once the code request has gone out; only after that does
		// sms(phone) hold a value.
		AppRun.waitFor(() -> !reg.findViewById(R.id.pwd_verify2).isEnabled());
		AppRun.type(reg, R.id.pwd_verify, sms(phone));
		AppRun.type(reg, R.id.edt_new_pwd, "abc123");
		AppRun.click(reg, R.id.register);
		AppRun.waitFor(reg::isFinishing);
		assertEquals("注册成功", AppRun.toast());
		// The register screen's result intent is delivered to the login screen, which must put the
		// new phone into its account field; one tap on login then reaches MainActivity.
		shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertEquals(phone, text(login, R.id.login_account));
		AppRun.click(login, R.id.login);
		AppRun.waitFor(login::isFinishing);
		AppRun.follow(login, MainActivity.class);
	}

	/** The register screen's checks, each with its message. */
	@Test
	public void registerChecks() throws Exception {
		String taken = AppRun.newPhone();
		// This phone is registered beforehand so that asking for its code gives the
		// already-registered message.
		AppRun.register(taken);
		RegisterActivity reg = AppRun.start(RegisterActivity.class);
		// With no phone typed, the code button shows tips_inputphone. A ten-digit number such as
		// 1390000000 fails a second check, which shows tips_inputphone2.
		AppRun.click(reg, R.id.pwd_verify2);
		assertEquals(str(R.string.tips_inputphone), AppRun.toast());
		AppRun.type(reg, R.id.edt_phone, "1390000000");
		AppRun.click(reg, R.id.pwd_verify2);
		assertEquals(str(R.string.tips_inputphone2), AppRun.toast());
		AppRun.type(reg, R.id.edt_phone, taken);
		AppRun.click(reg, R.id.pwd_verify2);
		// This check needs the server's answer, so the test waits for the toast instead of reading
		// it at once.
		AppRun.waitFor(() -> "该账号已注册".equals(AppRun.toast()));
		// Tapping register before any code was obtained is refused locally.
		AppRun.click(reg, R.id.register);
		assertEquals("请先获取验证码", AppRun.toast());
		String phone = AppRun.newPhone();
		AppRun.type(reg, R.id.edt_phone, phone);
		AppRun.click(reg, R.id.pwd_verify2);
		AppRun.waitFor(() -> sms(phone) != null);
		// The x prefix makes the code wrong. The five-character password is refused before the
		// code is checked, and only with a six-character password does the wrong-code message
		// appear.
		AppRun.type(reg, R.id.pwd_verify, "x" + sms(phone));
		AppRun.type(reg, R.id.edt_new_pwd, "abc12");
		AppRun.click(reg, R.id.register);
		assertEquals("密码长度小于6，请重新输入", AppRun.toast());
		AppRun.type(reg, R.id.edt_new_pwd, "abc123");
		AppRun.click(reg, R.id.register);
		assertEquals(str(R.string.error_inputverify), AppRun.toast());
		// After every refusal the register screen is still open.
		assertFalse(reg.isFinishing());
	}

	/** Job 3 and 13: a phone login stores session, user id and mobile (the push alias). */
	@Test
	public void loginStoresSessionAndAlias() {
		String phone = AppRun.newPhone();
		AppRun.login(phone);
		MyApplication app = MyApplication.getInstance();
		// For a phone account the stored user id and the mobile number are both the phone itself,
		// and a non-empty session is kept.
		assertEquals(phone, app.getCurrentUserID());
		assertEquals(phone, app.getCurrentMobile());
		assertFalse(app.getCurrentSession().isEmpty());
	}

	/** The login checks: account length, empty and short password, wrong password. */
	@Test
	public void loginChecks() {
		String phone = AppRun.newPhone();
		AppRun.register(phone);
		// A ten-digit account, an empty password and a five-character password are each refused
		// locally, with no wait. Only secret2, a wrong password of valid length, goes to the
		// server, hence the wait.
		login("1390000000", "secret1");
		assertEquals("账号错误", AppRun.toast());
		login(phone, "");
		assertEquals(str(R.string.tips_inputpsw), AppRun.toast());
		login(phone, "secre");
		assertEquals("密码错误", AppRun.toast());
		LoginActivity l = login(phone, "secret2");
		AppRun.waitFor(() -> "账号或密码错误".equals(AppRun.toast()));
		assertFalse(l.isFinishing());
	}

	/** Signs in with a provider's button on a new login screen; returns that screen once it has moved on. */
	static LoginActivity third(int button) {
		// Draining the queue first means the peek below only sees screens started by the provider
		// button. The WeChat button first goes through WXEntryActivity, which has to be started
		// for the sign-in to go on.
		LoginActivity login = AppRun.start(LoginActivity.class);
		while (shadowOf(login).getNextStartedActivity() != null) ;
		AppRun.click(login, button);
		if (button == R.id.login_weixin) AppRun.follow(login, WXEntryActivity.class);
		// The first sign-in with a provider starts the phone-binding screen. A later one starts
		// MainActivity and finishes the login screen.
		AppRun.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return login;
	}

	/** Phone + SMS code screens after a third-party or forgotten-password start. */
	static VerifyAndThirdLoginActivity verify(Activity from, String phone) {
		// Used both after a provider sign-in and after forgotten-password. The phone screen
		// finishes once it has asked for a code, and the code screen must show that phone before
		// the SMS code is typed.
		PwdAndThirdLoginActivity p = AppRun.follow(from, PwdAndThirdLoginActivity.class);
		AppRun.type(p, R.id.edt_phone, phone);
		AppRun.click(p, R.id.pwd_next1);
		AppRun.waitFor(p::isFinishing);
		VerifyAndThirdLoginActivity v = AppRun.follow(p, VerifyAndThirdLoginActivity.class);
		assertEquals(phone, text(v, R.id.user_tel));
		AppRun.type(v, R.id.pwd_verify, sms(phone));
		AppRun.click(v, R.id.pwd_next2);
		AppRun.waitFor(v::isFinishing);
		return v;
	}

	/** Job 4: QQ, WeChat and Weibo each bind the phone once, then sign in straight away. */
	@Test
	public void thirdPartyLoginBindsPhoneOnce() throws Exception {
		String phone = AppRun.newPhone();
		MyApplication app = MyApplication.getInstance();
		// The same phone is used with all three providers. The first pass with each provider binds
		// the phone through the SMS screens; after a logout, the same button signs in at once with
		// a 登录成功 toast.
		for (int b : new int[] { R.id.pic_qq, R.id.login_weixin, R.id.login_weibo }) {
			VerifyAndThirdLoginActivity v = verify(third(b), phone);
			assertEquals("注册成功", AppRun.toast());
			assertEquals(phone, app.getCurrentUserID());
			AppRun.follow(v, MainActivity.class);
			app.logout();
			LoginActivity again = third(b);
			assertTrue(again.isFinishing());
			assertEquals("登录成功", AppRun.toast());
			assertEquals(phone, app.getCurrentUserID());
			AppRun.follow(again, MainActivity.class);
		}
		// The server must report each provider as bound ("1"), and each binding is then removed
		// through unbindaccount3rd.
		String s = app.getCurrentSession();
		JSONObject st = AppRun.call("getthirdstatus", s).getJSONObject("data");
		for (String t : new String[] { "qq", "wx", "wb" }) {
			assertEquals("1", st.getString("account_" + t));
			AppRun.call("unbindaccount3rd", s, "account_type", t);
		}
	}

	/** Job 5: a forgotten password is reset by SMS; the changed password logs out and works next time. */
	@Test
	public void recoverThenChangePassword() throws Exception {
		String phone = AppRun.newPhone();
		// The account needs a baby, because the main screen reached after the new login waits for
		// a current baby.
		loginWithBaby(phone);
		LoginActivity login = AppRun.start(LoginActivity.class);
		AppRun.click(login, R.id.login_forgetpsw);
		// Forgotten-password uses the same phone and code screens as third-party sign-in, and then
		// leads to PwdFinishActivity, which has two fields here: new password and repeat.
		PwdFinishActivity f = AppRun.follow(verify(login, phone), PwdFinishActivity.class);
		AppRun.type(f, R.id.edt_new_pwd, "newpass1");
		AppRun.type(f, R.id.edt_new_pwd2, "newpass1");
		AppRun.click(f, R.id.pwd_finish);
		AppRun.waitFor(f::isFinishing);
		LoginActivity l = login(phone, "newpass1");
		AppRun.waitFor(l::isFinishing);
		MainActivity main = AppRun.follow(l, MainActivity.class);
		AppRun.waitFor(() -> !MyApplication.getInstance().getCurrentBabyID().isEmpty());
		// Opened from the More tab, PwdFinishActivity has three fields: old password, new password
		// and repeat.
		PwdFinishActivity c = more(main, R.id.tab_pwd, PwdFinishActivity.class);
		AppRun.type(c, R.id.edt_new_pwd, "newpass1");
		AppRun.type(c, R.id.edt_new_pwd2, "newpass2");
		AppRun.type(c, R.id.edt_new_pwd3, "newpass2");
		AppRun.click(c, R.id.pwd_finish);
		AppRun.waitFor(c::isFinishing);
		// A successful change logs out, closes the main screen and opens the login screen.
		assertEquals("密码已修改，请重新登录", AppRun.toast());
		assertTrue(main.isFinishing());
		assertFalse(MyApplication.getInstance().isLogin());
		AppRun.follow(c, LoginActivity.class);
		// The final check goes straight to the server: logging in with newpass2 must give flag
		// "0".
		assertEquals("0", AppRun.call("login", AppRun.json("account", phone, "password", "newpass2")).getString("flag"));
	}

	/** The password screens' checks, each with its message. */
	@Test
	public void passwordChecks() throws Exception {
		String phone = AppRun.newPhone();
		LoginActivity login = AppRun.start(LoginActivity.class);
		AppRun.click(login, R.id.login_forgetpsw);
		PwdAndThirdLoginActivity p = AppRun.follow(login, PwdAndThirdLoginActivity.class);
		// The phone screen checks an empty phone, then a ten-digit one, then a phone the server
		// does not know; only that last check waits for the server.
		AppRun.click(p, R.id.pwd_next1);
		assertEquals(str(R.string.tips_inputphone), AppRun.toast());
		AppRun.type(p, R.id.edt_phone, "1390000000");
		AppRun.click(p, R.id.pwd_next1);
		assertEquals(str(R.string.tips_inputphone2), AppRun.toast());
		AppRun.type(p, R.id.edt_phone, phone);
		AppRun.click(p, R.id.pwd_next1);
		AppRun.waitFor(() -> "该账号未注册".equals(AppRun.toast()));
		// The code screen is started directly with a hand-built intent. An empty code and a wrong
		// code are each refused without a wait.
		Intent i = new Intent().putExtra("tel", phone).putExtra("Type", "0").putExtra("openid", "123");
		VerifyAndThirdLoginActivity v = AppRun.start(VerifyAndThirdLoginActivity.class, i);
		AppRun.click(v, R.id.pwd_next2);
		assertEquals(str(R.string.tips_inputverify), AppRun.toast());
		AppRun.type(v, R.id.pwd_verify, "x");
		AppRun.click(v, R.id.pwd_next2);
		assertEquals(str(R.string.error_inputverify), AppRun.toast());
		// Type 1 with a phone gives the two-field reset form. Each case lists the first field, the
		// second field and the expected toast: a password that is too short, one containing
		// Chinese characters, and two passwords that differ.
		PwdFinishActivity f = AppRun.start(PwdFinishActivity.class, new Intent().putExtra("type", 1).putExtra("phone", phone));
		String[][] cases = { { "abc12", "abc123", "密码长度小于6，请重新输入" }, { "密码abc123", "密码abc123", "密码不能包含中文" },
				{ "abc123", "abc124", "密码不相同，请重新输入" } };
		for (String[] c : cases) {
			AppRun.type(f, R.id.edt_new_pwd, c[0]);
			AppRun.type(f, R.id.edt_new_pwd2, c[1]);
			AppRun.click(f, R.id.pwd_finish);
			assertEquals(c[2], AppRun.toast());
		}
		AppRun.login(phone);
		// Type 2 gives the three-field change form with old, new and repeat. Any case may wait for
		// the server, so every toast is awaited; the last case needs the server to reject the old
		// password.
		PwdFinishActivity m = AppRun.start(PwdFinishActivity.class, new Intent().putExtra("type", 2));
		String[][] change = { { "secret1", "abc123", "abc124", "两次新密码不相同，请重新输入" },
				{ "secret1", "secret1", "secret1", "新旧密码不能相同" }, { "secret9", "abc123", "abc123", "原密码错误" } };
		for (String[] c : change) {
			AppRun.type(m, R.id.edt_new_pwd, c[0]);
			AppRun.type(m, R.id.edt_new_pwd2, c[1]);
			AppRun.type(m, R.id.edt_new_pwd3, c[2]);
			AppRun.click(m, R.id.pwd_finish);
			AppRun.waitFor(() -> c[3].equals(AppRun.toast()));
		}
		// None of the refused changes logs the user out.
		assertTrue(MyApplication.getInstance().isLogin());
	}

	/** Job 6: bind QQ, WeChat and Weibo from the More tab, then unbind them. */
	@Test
	public void bindAndUnbindProviders() {
		String phone = AppRun.newPhone();
		MainActivity main = loginWithBaby(phone);
		LoginActivity.instance = null; // the finished login screen is gone
		BindAccountActivity b = more(main, R.id.other_account, BindAccountActivity.class);
		int[] rows = { R.id.bind_qq, R.id.bind_wx, R.id.bind_wb };
		// The Weibo row shows 立即绑定 only after the bind status has loaded; tapping before that
		// would test a different path.
		AppRun.waitFor(() -> "立即绑定".equals(text(b, R.id.bind_wb)));
		for (int row : rows) {
			AppRun.click(b, row);
			// Binding with WeChat goes through WXEntryActivity, which has to be started, just as
			// in sign-in.
			if (row == R.id.bind_wx) AppRun.follow(b, WXEntryActivity.class);
			AppRun.waitFor(() -> "已绑定".equals(text(b, row)));
			assertEquals("绑定成功", AppRun.toast());
		}
		String s = MyApplication.getInstance().getCurrentSession();
		// The server is checked for WeChat only; the toasts and row labels cover the other two
		// providers.
		assertEquals("1", AppRun.call("getthirdstatus", s).getJSONObject("data").getString("account_wx"));
		for (int row : rows) {
			AppRun.click(b, row);
			// Tapping a bound row asks first, and the dialog's positive button confirms the
			// unbinding.
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			AppRun.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
			AppRun.waitFor(() -> "立即绑定".equals(text(b, row)));
			assertEquals("解绑成功", AppRun.toast());
		}
		assertEquals("0", AppRun.call("getthirdstatus", s).getJSONObject("data").getString("account_qq"));
	}

	/** A row tapped after the bind status failed to come back binds. */
	@Test
	public void bindAfterStatusFailed() {
		AppRun.login(AppRun.newPhone());
		LoginActivity.instance = null;
		String server = Config.SERVER;
		// Nothing is expected to answer on port 1 of the loopback address, so loading the status
		// fails and shows tips_failedload. The address is restored before the tap so that binding
		// reaches the backend.
		Config.SERVER = "http://127.0.0.1:1";
		BindAccountActivity b = AppRun.start(BindAccountActivity.class);
		AppRun.waitFor(() -> str(R.string.tips_failedload).equals(AppRun.toast()));
		Config.SERVER = server;
		AppRun.click(b, R.id.bind_qq);
		AppRun.waitFor(() -> "已绑定".equals(text(b, R.id.bind_qq)));
		// The QQ binding is removed again on the server at the end.
		AppRun.call("unbindaccount3rd", MyApplication.getInstance().getCurrentSession(), "account_type", "qq");
	}

	/** Images cached on disk stay within 100 files. */
	@Test
	public void imageCacheBounded() throws Exception {
		DiskCache cache = ImageLoader.getInstance().getDiskCache();
		// The keys are 110 distinct URLs, each with a 2×2 bitmap.
		for (int i = 0; i < 110; i++)
			cache.save("http://127.0.0.1/" + i + ".png", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		// Files whose names start with journal are the cache's own bookkeeping and are not
		// counted; the entries left must number 100 or fewer.
		AppRun.waitFor(() -> cache.getDirectory().list((d, n) -> !n.startsWith("journal")).length <= 100);
	}

	/**
	 * Writes a blank w×h bitmap as a JPEG at quality 90 to the path and returns the file. It
	 * stands for both the picked photo and the crop's output.
	 */
	static File jpeg(String path, int w, int h) throws Exception {
		File f = new File(path);
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		return f;
	}

	/** Job 7: the profile shows the server's data, and saves a new name, birthday and a picked, cropped photo. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void editProfileWithPhoto() throws Exception {
		// External storage is reported mounted before any screen opens, for the photo pick and
		// crop flow.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = loginWithBaby(AppRun.newPhone());
		String s = MyApplication.getInstance().getCurrentSession();
		// The name and birthday are changed on the server before the profile screen opens, so the
		// screen must show the server's values.
		AppRun.call("editinfo", s, "name", "小明妈", "birthday", "1990-01-02");
		UserInfoActivity u = more(main, R.id.tab1_info, UserInfoActivity.class);
		AppRun.waitFor(() -> "小明妈".equals(text(u, R.id.app_name)));
		assertEquals("1990-01-02", text(u, R.id.baby_birthday));
		AppRun.type(u, R.id.app_name, "");
		AppRun.click(u, R.id.title_right_tv);
		assertEquals(str(R.string.name_empty), AppRun.toast());
		AppRun.type(u, R.id.app_name, "豆豆妈");
		// The date dialog is confirmed as it opens, and whatever date it sets is read back and
		// later compared with the server.
		AppRun.click(u, R.id.baby_birthday);
		AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive));
		String birthday = text(u, R.id.baby_birthday);
		AppRun.click(u, R.id.layout_head);
		ArrayList<View> rows = new ArrayList<>();
		// The photo menu is a popup window, so its album row is found by its text.
		shadowOf(u.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(rows, "从相册选择", View.FIND_VIEWS_WITH_TEXT);
		AppRun.click(rows.get(0));
		ShadowActivity.IntentForResult pick = shadowOf(u).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picked file is 80×60 and the crop output is 64×64, so a width of 64 shows the
		// cropped image was used, not the picked one.
		File picked = jpeg(u.getCacheDir() + "/picked.jpg", 80, 60);
		shadowOf(u).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(u).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		// The crop intent's EXTRA_OUTPUT path gets the 64×64 JPEG, and the result comes back with
		// null data, so the screen must read that file.
		jpeg(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 64, 64);
		shadowOf(u).receiveResult(crop.intent, Activity.RESULT_OK, null);
		ImageView head = u.findViewById(R.id.image_head);
		AppRun.waitFor(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 64);
		AppRun.click(u, R.id.title_right_tv);
		AppRun.waitFor(u::isFinishing);
		JSONObject info = AppRun.call("getinfo", s).getJSONObject("data");
		assertEquals("豆豆妈", info.getString("name"));
		assertEquals(birthday, info.getString("birthday"));
		// The uploaded photo is downloaded from the server and must be the 64-wide crop.
		try (InputStream in = new URL(info.getString("photo_url")).openStream()) {
			Bitmap photo = BitmapFactory.decodeStream(in);
			assertEquals(64, photo.getWidth());
		}
	}

	/** A photo taken while the screen was recreated goes to the crop; a crop that wrote no file stops nothing. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPhotoAcrossRecreation() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRun.login(AppRun.newPhone());
		// The screen is built with an ActivityController so it can be recreated between the camera
		// request and its result.
		ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
		AppRun.click(c.get(), R.id.layout_head);
		ArrayList<View> rows = new ArrayList<>();
		shadowOf(c.get().getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(rows, "相机", View.FIND_VIEWS_WITH_TEXT);
		AppRun.click(rows.get(0));
		Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// After the pause, a file name built again from the clock after recreation would not match
		// the camera's output Uri. The crop must still get exactly the Uri the camera was told to
		// write.
		Thread.sleep(1100);
		UserInfoActivity u = c.recreate().get();
		shadowOf(u).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(u).getNextStartedActivityForResult().intent;
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		// Any uncaught exception, on any thread, while handling a crop that wrote no file is
		// collected here. The previous handler is put back after half a second.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		shadowOf(u).receiveResult(crop, Activity.RESULT_OK, null);
		Thread.sleep(500);
		Thread.setDefaultUncaughtExceptionHandler(h);
		assertTrue(crashes.isEmpty());
	}

	/** Job 8: feedback reaches the server after its checks. */
	@Test
	public void sendFeedback() throws Exception {
		MainActivity main = loginWithBaby(AppRun.newPhone());
		FeedBackActivity f = more(main, R.id.feed_back, FeedBackActivity.class);
		// Each case gives a title, a content and the expected toast: empty title, a 31-character
		// title, empty content and 121-character content.
		String[][] cases = { { "", "内容", str(R.string.feedback_title) },
				{ "标".repeat(31), "内容", str(R.string.feedback_longtitle) }, { "标题", "", str(R.string.feedback_content) },
				{ "标题", "字".repeat(121), str(R.string.feedback_longcontent) } };
		for (String[] c : cases) {
			AppRun.type(f, R.id.feedback_title, c[0]);
			AppRun.type(f, R.id.feedback_content, c[1]);
			AppRun.click(f, R.id.feedback_submit);
			assertEquals(c[2], AppRun.toast());
		}
		// A 30-character title is accepted.
		AppRun.type(f, R.id.feedback_title, "标".repeat(30));
		AppRun.type(f, R.id.feedback_content, "尿布提醒很好用");
		AppRun.click(f, R.id.feedback_submit);
		AppRun.waitFor(() -> "提交成功，感谢您的反馈".equals(AppRun.toast()));
		assertEquals("谢谢你的反馈!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.filter_item_text)).getText());
		// The screen closes on its own after the thanks dialog; two seconds of main-looper time
		// are enough for that in this test.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(f.isFinishing());
		// The server's private feedback list is read by reflection, and its last entry must carry
		// the content that was sent.
		Field fb = BackendServer.class.getDeclaredField("feedback");
		fb.setAccessible(true);
		List<?> all = (List<?>) fb.get(AppRun.server());
		assertEquals("尿布提醒很好用", ((JSONObject) all.get(all.size() - 1)).getString("content"));
	}
}
