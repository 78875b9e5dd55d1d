// Stands in for the app's backend server: reminders, their history, and each baby's vaccine and check-up schedule.
package backend;

import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import backend.BackendServer.Baby;
import backend.BackendServer.Fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Map;

class Schedules {
	static final String[] REMIND = { "remind_event", "remind_time", "remind_period", "remind_ring", "remind_caption",
			"remind_to", "remind_enable", "remind_date" };
	static final JSONArray VACCINES = BackendServer.load("vaccines.json"), CHECKS = BackendServer.load("checks.json");

	/** Vaccines and check-ups share one shape; these are their field names. */
	record Kind(JSONArray plan, String id, String name, String age, String detail, String done, String time, String event) {
		Map<String, JSONObject> state(Baby b) {
			return this == VACCINE ? b.vaccines : b.checks;
		}
	}

	static final Kind VACCINE = new Kind(VACCINES, "vaccine_id", "vaccine_name", "vaccine_age", "vaccine_detail", "isvaccine",
			"remind_time", "4");
	static final Kind CHECK = new Kind(CHECKS, "check_id", "check_name", "check_age", "check_detail", "ischeck", "check_time", "5");

	static void register(BackendServer s) {
		Map<String, BackendServer.H> t = s.table;
		t.put("addbabyremind", r -> {
			Baby b = r.baby();
			JSONObject m = obj("remind_id", s.newId(), "create_account", r.user().account, "relation", b.members.get(r.user().account));
			b.reminds.put(m.getString("remind_id"), fill(r, m));
			changed(s, b, r.user().account, "6");
			return obj("remind_id", m.getString("remind_id"));
		});
		t.put("editbabyremind", r -> {
			Baby b = r.baby();
			JSONObject m = b.reminds.get(r.s("remind_id"));
			if (m == null)
				throw new Fail("1", "提醒不存在");
			fill(r, m);
			changed(s, b, r.user().account, "6");
			return obj("remind_id", m.getString("remind_id"));
		});
		t.put("deletebabyremind", r -> {
			Baby b = r.baby();
			if (b.reminds.remove(r.s("remind_id")) == null)
				throw new Fail("1", "提醒不存在");
			changed(s, b, r.user().account, "7");
			return ok("删除成功", null);
		});
		// Named here (the app has no name for it yet): all reminders of the caller's babies, or of one baby.
		t.put("getbabyreminds", r -> {
			String me = r.user().account, only = r.s("babyid");
			JSONArray a = new JSONArray();
			for (Baby b : (only.isEmpty() ? s.babies.values() : java.util.List.of(r.baby())))
				if (b.members.containsKey(me))
					a.add(obj("babyid", b.id, "bbname", b.name, "relation", b.members.get(me), "main_contact",
							me.equals(b.main) ? "1" : "0", "remindlist", new JSONArray(new java.util.ArrayList<>(b.reminds.values()))));
			return a;
		});
		t.put("uploadbabyremind", r -> {
			LocalDateTime at = BackendServer.dateTime(r.need("remind_time", "缺少提醒时间"));
			r.baby().history.add(obj("remind_event", r.s("remind_event"), "remind_caption", r.s("remind_caption"),
					"at", at.format(BackendServer.TIME), "create_account", r.user().account));
			return ok("已记录", null);
		});
		t.put("getbabyhistoryreminds", r -> {
			String day = BackendServer.date(r.need("date", "请选择日期")).format(BackendServer.DAY);
			JSONArray a = new JSONArray();
			for (JSONObject h : r.baby().history)
				if (h.getString("at").startsWith(day))
					a.add(obj("remind_event", h.getString("remind_event"), "remind_caption", h.getString("remind_caption"),
							"remind_time", h.getString("at").substring(11, 16), "inAlarmed", true, "create_account",
							h.getString("create_account")));
			return a;
		});
		t.put("getbabyvaccines", r -> list(r.baby(), VACCINE));
		t.put("getbabyhealthcheck", r -> list(r.baby(), CHECK));
		t.put("getbabyvaccinesbyid", r -> item(r.baby(), VACCINE, r.s("vaccine_id")));
		t.put("getbabyhealthcheckbyid", r -> item(r.baby(), CHECK, r.s("check_id")));
		t.put("setvaccine", r -> set(r, VACCINE, r.s("isvacine")));
		t.put("sethealthcheck", r -> set(r, CHECK, r.s("ischeck")));
		t.put("setvaccineremind", r -> reminded(r.baby(), VACCINE, r.s("vaccine_id")));
		t.put("setcheckremind", r -> reminded(r.baby(), CHECK, r.s("check_id")));
	}

	static JSONObject fill(BackendServer.Req r, JSONObject m) {
		for (String k : REMIND)
			if (r.p.containsKey(k))
				m.put(k, r.p.get(k) instanceof String v ? v : JSON.toJSONString(r.p.get(k)));
		return m;
	}

	static void changed(BackendServer s, Baby b, String by, String event) {
		for (String acc : b.members.keySet())
			if (!acc.equals(by))
				s.push(acc, "宝宝" + b.name + "的提醒有更新", event, obj("babyid", b.id));
	}

	static JSONArray list(Baby b, Kind k) {
		JSONArray a = new JSONArray();
		for (int i = 0; i < k.plan().size(); i++)
			a.add(item(b, k, k.plan().getJSONObject(i).getString("id")));
		return a;
	}

	/** One entry of the baby's plan: the date defaults to birthday + age in months, the reminder to 09:00 the day before. */
	static JSONObject item(Baby b, Kind k, String id) {
		for (int i = 0; i < k.plan().size(); i++) {
			JSONObject p = k.plan().getJSONObject(i);
			if (!p.getString("id").equals(id))
				continue;
			JSONObject st = k.state(b).get(id);
			LocalDate day = LocalDate.parse(b.birthday).plusMonths(p.getIntValue("months"));
			String date = st != null ? st.getString("check_date") : day.format(BackendServer.DAY);
			String time = st != null ? st.getString("time")
					: day.minusDays(1).atTime(9, 0).format(BackendServer.TIME);
			return obj(k.id(), id, k.name(), p.getString("name"), k.age(), p.getString("age"), k.detail(), p.getString("detail"),
					"check_date", date, k.time(), time, "isremind", st != null ? st.getString("isremind") : "0",
					k.done(), st != null ? st.getString("done") : "0");
		}
		throw new Fail("1", "没有这一项");
	}

	static Object set(BackendServer.Req r, Kind k, String done) {
		Baby b = r.baby();
		String id = r.s(k.id());
		JSONObject old = item(b, k, id);
		String date = BackendServer.date(r.need("check_date", "请选择日期")).format(BackendServer.DAY);
		String time = BackendServer.dateTime(r.need("remind_time", "请选择提醒时间")).format(BackendServer.TIME);
		boolean same = time.equals(old.getString(k.time()));
		k.state(b).put(id, obj("check_date", date, "time", time, "done", done.equals("1") ? "1" : "0",
				"isremind", same ? old.getString("isremind") : "0", "pushed", same && k.state(b).containsKey(id)
						&& k.state(b).get(id).getBooleanValue("pushed")));
		return ok("保存成功", null);
	}

	static Object reminded(Baby b, Kind k, String id) {
		JSONObject it = item(b, k, id);
		k.state(b).put(id, obj("check_date", it.getString("check_date"), "time", it.getString(k.time()), "done",
				it.getString(k.done()), "isremind", "1", "pushed", true));
		return ok("已提醒", null);
	}

	/** Queues the vaccine (4) and check-up (5) pushes whose reminder time has come, once each, for every family member. */
	static void duePushes(BackendServer s) {
		String now = LocalDateTime.now().format(BackendServer.TIME);
		for (Baby b : s.babies.values())
			for (Kind k : new Kind[] { VACCINE, CHECK })
				k.state(b).forEach((id, st) -> {
					if (st.getBooleanValue("pushed") || "1".equals(st.getString("done")) || st.getString("time").compareTo(now) > 0)
						return;
					st.put("pushed", true);
					String name = item(b, k, id).getString(k.name());
					for (String acc : b.members.keySet())
						s.push(acc, "宝宝" + b.name + "该" + (k == VACCINE ? "接种" : "体检") + "了：" + name, k.event(),
								obj("babyid", b.id, k.id(), id));
				});
	}
}
