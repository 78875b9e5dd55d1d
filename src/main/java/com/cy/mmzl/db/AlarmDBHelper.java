/*
 * Keeps the app's reminders in a local SQLite table and converts rows to and from AlarmModel: to
 * Alarms beans for one day's list, and from the server's per-baby reply. Every read or write opens
 * the database, works under LOCK and closes the helper in a finally block, so no connection is
 * held between calls. Writes that change reminders send one of the ACTION_ broadcasts afterwards.
 * A server sync posts its request on the main looper and hands the reply to a new thread, which
 * cancels the system alarms, swaps the rows in one transaction and arms them again.
 */
package com.cy.mmzl.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cy.mmzl.bean.AllAlarms;
import com.cy.mmzl.bean.Alarms;
import com.cy.mmzl.broadcast.AlarmReceiver;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.listener.FzCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The local reminders table. Every access is serialized on one lock shared by all instances, so
 * helpers made on different threads do not lock each other out. The constructor only stores the
 * context (SetAlarmActivity builds one before its context is attached).
 */
public class AlarmDBHelper extends SQLiteOpenHelper {
	/**
	 * Sent with no extras after an insert, a delete, or an update or sync, so receivers must
	 * reload the table to learn what changed.
	 */
	public static final String ACTION_ADD = "com_cy_mmzl_action_addalarm";
	public static final String ACTION_DELETE = "com_cy_mmzl_action_deletealarm";
	public static final String ACTION_UPDATE = "com_cy_mmzl_action_updatealarm";
	private static final String TABLE = "alarms";
	/**
	 * Static, so it also orders the helper that sync builds on its worker thread against helpers
	 * held elsewhere.
	 */
	private static final Object LOCK = new Object();
	private final Context context;

	public AlarmDBHelper(Context context) {
		// Version 1 of alarms.db; raising the number makes onUpgrade drop every stored reminder.
		super(context, "alarms.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// days packs the seven repeat flags as bits, with bit 0 for Sunday; repeat_weekly and
		// enabled hold 0 or 1.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, remind_id TEXT,"
				+ " baby_id TEXT, baby_name TEXT, name TEXT, description TEXT, type INTEGER, relation TEXT,"
				+ " hour INTEGER, minute INTEGER, days INTEGER, repeat_weekly INTEGER, once_date TEXT,"
				+ " tone TEXT, ring TEXT, remind_to TEXT, enabled INTEGER, create_account TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reminders are not migrated, so after an upgrade the table stays empty until a sync fills
		// it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public long createAlarm(AlarmModel model) {
		synchronized (LOCK) {
			try {
				// The model takes the new row id, or -1 if the insert failed, and the same value
				// is returned.
				model.id = getWritableDatabase().insert(TABLE, null, toValues(model));
			} finally {
				close();
			}
		}
		// Reached only when insert did not throw; an exception leaves through the finally block
		// and no broadcast is sent.
		context.sendBroadcast(new Intent(ACTION_ADD));
		return model.id;
	}

	public void updateAlarm(AlarmModel model) {
		synchronized (LOCK) {
			try {
				// Matches on the local _id, so a model still holding -1 changes no row, though
				// ACTION_UPDATE is still sent.
				getWritableDatabase().update(TABLE, toValues(model), "_id=?",
						new String[] { String.valueOf(model.id) });
			} finally {
				close();
			}
		}
		context.sendBroadcast(new Intent(ACTION_UPDATE));
	}

	public AlarmModel getAlarm(long id) {
		List<AlarmModel> list = query("_id=?", String.valueOf(id));
		// null when no row has that id.
		return list.isEmpty() ? null : list.get(0);
	}

	public List<AlarmModel> getAlarms() {
		return query(null);
	}

	/**
	 * The baby's reminders that fall on the given day (a repeat weekday or the one-time date),
	 * sorted by time. A reminder counts as fired when it is enabled and its time on that day is
	 * not after now.
	 */
	public List<Alarms> getCurrentDateAlarm(String babyId, Calendar day) {
		List<Alarms> result = new ArrayList<Alarms>();
		if (babyId == null) {
			return result;
		}
		Calendar now = Calendar.getInstance();
		for (AlarmModel m : query("baby_id=?", babyId)) {
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the model's index; a
			// Wednesday gives 4 - 1 = 3. A row is skipped unless it repeats on that weekday or its
			// onceDate is that day.
			if (!m.getRepeatingDay(day.get(Calendar.DAY_OF_WEEK) - 1) && !isDate(m.onceDate, day)) {
				continue;
			}
			// Cloned so the caller's Calendar keeps its own time fields.
			Calendar at = (Calendar) day.clone();
			at.set(Calendar.HOUR_OF_DAY, m.timeHour);
			at.set(Calendar.MINUTE, m.timeMinute);
			at.set(Calendar.SECOND, 0);
			// Hour 7 and minute 5 read "07:05". On a later day the fired flag is always false, and
			// on an earlier day it is true for every enabled row.
			Alarms a = new Alarms(m.id, String.format("%02d:%02d", m.timeHour, m.timeMinute), m.name,
					m.description, null, m.isEnabled && !at.after(now));
			a.setRemind_id(m.remind_id);
			a.setRemind_event(String.valueOf(m.type));
			a.setRemind_date(m.onceDate);
			a.setRemind_ring(m.ring);
			a.setRemind_to(m.remindTo);
			// Stored as the text "1" or "0", the same form fromServer reads.
			a.setRemind_enable(m.isEnabled ? "1" : "0");
			a.setCreate_account(m.createAccount);
			a.setRelation(m.relation);
			result.add(a);
		}
		return result;
	}

	public void deleteAlarmByRemindId(String remindId) {
		delete("remind_id=?", remindId);
		context.sendBroadcast(new Intent(ACTION_DELETE));
	}

	/** Disarms the baby's reminders, removes them and re-arms the others. */
	public void deleteAlarmByBabyId(String babyId) {
		synchronized (LOCK) {
			// delete enters LOCK again, which works because Java monitors are reentrant. Holding
			// the lock across all three steps keeps other helper calls from running between the
			// cancel and the re-arm.
			AlarmReceiver.cancelAlarms(context);
			delete("baby_id=?", babyId);
			AlarmReceiver.setAlarms(context);
		}
	}

	public void deleteAllAlarms() {
		// Unlike the other deletes, this one sends no broadcast and leaves the system alarms as
		// they are.
		delete(null);
	}

	/** Replaces every local reminder with the account's reminders on the server and re-arms them. */
	public void syncAlarms() {
		sync(null);
	}

	/** The same as syncAlarms for one baby. */
	public void syncByIdAlarms(String babyId) {
		sync(babyId);
	}

	/**
	 * Asks the server from the main thread (callers may be Looper-less threads) and stores the
	 * reply on a worker thread.
	 */
	private void sync(final String babyId) {
		// The application context outlives the caller, so the helper built later on the worker
		// thread does not depend on the caller's context.
		final Context app = context.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONParams params = new JSONParams(true);
				// Only a one-baby sync sends babyid; JSONParams(true) has already added the
				// session.
				if (babyId != null) {
					params.put("babyid", babyId);
				}
				new MotherHttpReq().post(Config.SERVER + "/mmzl/v1/getbabyreminds", params,
						new FzCallBack<AllAlarms>() {
							@Override
							public void onSuccess(FzHttpResponse<AllAlarms> response) {
								final List<AllAlarms> babies = response.getDatalist();
								// A flag other than "0" or a missing list returns before any row
								// is touched. This callback overrides only onSuccess, so a failed
								// request also leaves the table as it was.
								if (!"0".equals(response.getFlag()) || babies == null) {
									return;
								}
								// The table is rewritten on its own thread by a new helper built
								// over the application context.
								new Thread() {
									@Override
									public void run() {
										new AlarmDBHelper(app).replace(babyId, babies);
									}
								}.start();
							}
						});
			}
		});
	}

	private void replace(String babyId, List<AllAlarms> babies) {
		synchronized (LOCK) {
			AlarmReceiver.cancelAlarms(context);
			try {
				SQLiteDatabase db = getWritableDatabase();
				// The delete and the inserts commit together. If any step throws, endTransaction
				// runs without setTransactionSuccessful, the changes roll back and the old rows
				// stay.
				db.beginTransaction();
				try {
					if (babyId == null) {
						// A full sync clears every row; a one-baby sync clears only that baby's
						// rows.
						db.delete(TABLE, null, null);
					} else {
						db.delete(TABLE, "baby_id=?", new String[] { babyId });
					}
					for (AllAlarms baby : babies) {
						// Babies without a remind list are skipped. A one-baby sync also ignores
						// the other babies in the reply, because their rows were not deleted and
						// would otherwise be doubled.
						if (baby.getRemindlist() == null || babyId != null && !babyId.equals(baby.getBabyid())) {
							continue;
						}
						for (Alarms a : baby.getRemindlist()) {
							db.insert(TABLE, null, toValues(fromServer(baby, a)));
						}
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} finally {
				close();
			}
			// Re-arming runs only when the write finished without an exception, after the helper
			// is closed.
			AlarmReceiver.setAlarms(context);
		}
		// Sync always announces ACTION_UPDATE, even when it only removed rows.
		context.sendBroadcast(new Intent(ACTION_UPDATE));
	}

	private static AlarmModel fromServer(AllAlarms baby, Alarms a) {
		AlarmModel m = new AlarmModel();
		m.remind_id = a.getRemind_id();
		m.babyId = baby.getBabyid();
		m.babyName = baby.getBbname();
		m.name = a.getRemind_caption();
		m.description = "常规提醒";
		try {
			// A missing or non-numeric remind_event falls back to type 40.
			m.type = Integer.parseInt(a.getRemind_event());
		} catch (NumberFormatException e) {
			m.type = 40;
		}
		m.relation = a.getRelation() != null ? a.getRelation() : baby.getRelation();
		// remind_time is "H:m" (maybe with seconds or a leading date)
		String time = a.getRemind_time() == null ? "" : a.getRemind_time().trim();
		// For "8:30:00", hm is ["8", "30", "00"], giving 8 and 30, and an empty time throws and is
		// caught. For "9", the hour is set to 9 before the missing minute throws, so the result is
		// 09:00.
		String[] hm = time.substring(time.lastIndexOf(' ') + 1).split(":");
		try {
			m.timeHour = Integer.parseInt(hm[0].trim());
			m.timeMinute = Integer.parseInt(hm[1].trim());
		} catch (RuntimeException e) {
			// keeps 00:00
		}
		// remind_period is "[1,1,1,1,1,0,0]", Monday first; the model counts from Sunday
		String period = a.getRemind_period() == null ? "" : a.getRemind_period().replaceAll("[^01]", "");
		for (int i = 0; i < 7 && i < period.length(); i++) {
			m.setRepeatingDay((i + 1) % 7, period.charAt(i) == '1');
		}
		// Server reminders are always stored as weekly, and onceDate is kept as well.
		m.repeatWeekly = true;
		m.onceDate = a.getRemind_date();
		m.ring = a.getRemind_ring();
		m.remindTo = a.getRemind_to() == null ? "" : a.getRemind_to();
		// Only an explicit "0" disables the reminder; a null value counts as enabled.
		m.isEnabled = !"0".equals(a.getRemind_enable());
		m.createAccount = a.getCreate_account() == null ? "" : a.getCreate_account();
		return m;
	}

	private static boolean isDate(String date, Calendar day) {
		// Expects three numeric parts, and leading zeros are fine, so "07" matches July through
		// MONTH + 1 because Calendar months start at 0. null gives an empty array and false. A
		// third part that carries a time, such as "05 08:00", fails to parse and also gives false.
		String[] p = date == null ? new String[0] : date.trim().split("-");
		try {
			return p.length == 3 && Integer.parseInt(p[0]) == day.get(Calendar.YEAR)
					&& Integer.parseInt(p[1]) == day.get(Calendar.MONTH) + 1
					&& Integer.parseInt(p[2]) == day.get(Calendar.DAY_OF_MONTH);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void delete(String where, String... args) {
		synchronized (LOCK) {
			try {
				// With no arguments the selection args are null, so delete(null) removes every
				// row.
				getWritableDatabase().delete(TABLE, where, args.length == 0 ? null : args);
			} finally {
				close();
			}
		}
	}

	private List<AlarmModel> query(String where, String... args) {
		List<AlarmModel> list = new ArrayList<AlarmModel>();
		synchronized (LOCK) {
			try {
				// Rows come back ordered by hour and then minute, which sets the order of
				// getAlarms and getCurrentDateAlarm.
				Cursor c = getReadableDatabase().query(TABLE, null, where, args.length == 0 ? null : args,
						null, null, "hour, minute");
				try {
					while (c.moveToNext()) {
						list.add(fromCursor(c));
					}
				} finally {
					// The cursor is closed before the helper, so the reading connection is
					// released.
					c.close();
				}
			} finally {
				close();
			}
		}
		return list;
	}

	private static ContentValues toValues(AlarmModel m) {
		ContentValues v = new ContentValues();
		v.put("remind_id", m.remind_id);
		v.put("baby_id", m.babyId);
		v.put("baby_name", m.babyName);
		v.put("name", m.name);
		v.put("description", m.description);
		v.put("type", m.type);
		v.put("relation", m.relation);
		v.put("hour", m.timeHour);
		v.put("minute", m.timeMinute);
		int days = 0;
		// With Monday to Friday set, bits 1 to 5 are on: 2 + 4 + 8 + 16 + 32 = 62.
		for (int i = 0; i < 7; i++) {
			if (m.getRepeatingDay(i)) {
				days |= 1 << i;
			}
		}
		v.put("days", days);
		v.put("repeat_weekly", m.repeatWeekly ? 1 : 0);
		v.put("once_date", m.onceDate);
		// A null tone is stored as empty text, which fromCursor reads back as Uri.EMPTY.
		v.put("tone", m.alarmTone == null ? "" : m.alarmTone.toString());
		v.put("ring", m.ring);
		v.put("remind_to", m.remindTo);
		v.put("enabled", m.isEnabled ? 1 : 0);
		v.put("create_account", m.createAccount);
		return v;
	}

	private static AlarmModel fromCursor(Cursor c) {
		AlarmModel m = new AlarmModel();
		m.id = c.getLong(c.getColumnIndex("_id"));
		m.remind_id = c.getString(c.getColumnIndex("remind_id"));
		m.babyId = c.getString(c.getColumnIndex("baby_id"));
		m.babyName = c.getString(c.getColumnIndex("baby_name"));
		m.name = c.getString(c.getColumnIndex("name"));
		m.description = c.getString(c.getColumnIndex("description"));
		m.type = c.getInt(c.getColumnIndex("type"));
		m.relation = c.getString(c.getColumnIndex("relation"));
		m.timeHour = c.getInt(c.getColumnIndex("hour"));
		m.timeMinute = c.getInt(c.getColumnIndex("minute"));
		int days = c.getInt(c.getColumnIndex("days"));
		for (int i = 0; i < 7; i++) {
			// Reverses toValues: 62 turns on indices 1 to 5 and leaves 0 and 6 off.
			m.setRepeatingDay(i, (days & 1 << i) != 0);
		}
		m.repeatWeekly = c.getInt(c.getColumnIndex("repeat_weekly")) != 0;
		m.onceDate = c.getString(c.getColumnIndex("once_date"));
		String tone = c.getString(c.getColumnIndex("tone"));
		m.alarmTone = TextUtils.isEmpty(tone) ? Uri.EMPTY : Uri.parse(tone);
		m.ring = c.getString(c.getColumnIndex("ring"));
		String to = c.getString(c.getColumnIndex("remind_to"));
		// A null remind_to or create_account becomes empty text, matching the model defaults; ring
		// and onceDate may stay null.
		m.remindTo = to == null ? "" : to;
		m.isEnabled = c.getInt(c.getColumnIndex("enabled")) != 0;
		String account = c.getString(c.getColumnIndex("create_account"));
		m.createAccount = account == null ? "" : account;
		return m;
	}
}
