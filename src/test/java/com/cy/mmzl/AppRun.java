package com.cy.mmzl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cy.mmzl.activities.LoginActivity;
import com.cy.mmzl.activities.MainActivity;
import com.cy.mmzl.utils.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;

/** Test helpers: the backend replacement in-process, the main looper, and the app's screens as a user drives them. */
public final class AppRun {
	private static BackendServer server;
	private static int phones;

	/** Starts the backend replacement once and points the app at it. */
	public static BackendServer server() {
		if (server == null) server = BackendServer.start(0);
		Config.SERVER = server.url();
		return server;
	}

	/** A new 11-digit phone number for this run. */
	public static String newPhone() {
		return String.format("139%04d%04d", (int) (System.nanoTime() % 10000), ++phones);
	}

	/** Runs the main looper, and creates the services the app started, as the system would. */
	@SuppressWarnings("unchecked")
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
				Robolectric.buildService(type, started).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper until the condition holds, as the app's requests come back. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try { Thread.sleep(15); } catch (InterruptedException e) { throw new RuntimeException(e); }
			idle();
		}
	}

	public static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent());
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		intent.setClassName("com.cy.mmzl", type.getName());
		T a = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return a;
	}

	/** Starts the activity that `from` started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return start(expected, next);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	public static void click(View v) {
		v.performClick();
		idle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The text of view id in a View, Activity or Dialog; id 0 is a view's first child (an EmptyView's text). */
	public static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : in instanceof Dialog ? ((Dialog) in).findViewById(id)
				: id == 0 ? ((ViewGroup) in).getChildAt(0) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Row i of a list (after its headers), laid out as on a screen. */
	public static View row(ListView l, int i) {
		l.measure(0, 0);
		l.layout(0, 0, 480, 4000);
		return l.getChildAt(i + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
	}

	public static void dialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	/** Calls the backend replacement directly (for a job's set-up) and returns its reply. */
	public static JSONObject call(String segment, JSONObject params) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server().url() + "/mmzl/v1/" + segment).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream o = c.getOutputStream()) { o.write(params.toJSONString().getBytes(StandardCharsets.UTF_8)); }
			try (InputStream in = c.getInputStream()) { return JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Request parameters from key/value pairs. */
	public static JSONObject json(Object... kv) {
		JSONObject p = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], kv[i + 1]);
		return p;
	}

	/** Calls the backend replacement with the session and key/value pairs. */
	public static JSONObject call(String segment, String session, Object... kv) {
		JSONObject p = json(kv);
		p.put("session", session);
		return call(segment, p);
	}

	/** Registers an account (password "secret1") on the server for a job's set-up; returns its session. */
	public static String register(String phone) {
		JSONObject data = call("register", json("account", phone, "password", "secret1")).getJSONObject("data");
		return data == null ? null : data.getString("session");
	}

	/** Registers the account on the server, if it is new, and logs in with it through LoginActivity: the main screen. */
	public static MainActivity login(String phone) {
		register(phone);
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_account, phone);
		type(login, R.id.login_psw, "secret1");
		click(login, R.id.login);
		waitFor(login::isFinishing);
		return follow(login, MainActivity.class);
	}

	/** Delivers the server's pushes for this alias to the app as the push service would, as broadcasts of that action. */
	public static int deliverPushes(String alias, String action) {
		List<JSONObject> pushes = server().takePushes(alias);
		for (JSONObject p : pushes) {
			Intent i = new Intent(action).setPackage("com.cy.mmzl").addCategory("com.cy.mmzl");
			i.putExtra(JPushInterface.EXTRA_ALERT, p.getString("alert"));
			i.putExtra(JPushInterface.EXTRA_EXTRA, p.getString("extras"));
			RuntimeEnvironment.getApplication().sendBroadcast(i);
		}
		idle();
		return pushes.size();
	}
}
