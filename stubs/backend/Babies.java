// Stands in for the app's backend server: babies, family links, sensors and the pee records they upload.
package backend;

import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import backend.BackendServer.Baby;
import backend.BackendServer.Fail;
import backend.BackendServer.User;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Map;

class Babies {
	static final String[] WEEK = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	static void register(BackendServer s) {
		Map<String, BackendServer.H> t = s.table;
		t.put("babylist", r -> {
			User u = r.user();
			JSONArray a = new JSONArray();
			for (Baby b : s.babies.values())
				if (b.members.containsKey(u.account))
					a.add(baby(s, b, u.account));
			return a;
		});
		t.put("getbaby", r -> baby(s, r.baby(), r.user().account));
		t.put("addbaby", r -> {
			User u = r.user();
			Baby b = new Baby();
			b.id = s.newId();
			b.main = u.account;
			edit(r, b);
			s.babies.put(b.id, b);
			return obj("babyid", b.id);
		});
		t.put("editbaby", r -> {
			edit(r, r.baby());
			return obj("babyid", r.baby().id);
		});
		t.put("uploadbabyphoto", r -> {
			Baby b = r.baby();
			if (!r.upload.containsKey("photo"))
				throw new Fail("1", "请选择照片");
			b.photo = r.upload.get("photo")[1];
			return ok("头像上传成功", obj("photo_url", s.fileUrl(b.photo)));
		});
		t.put("deletebaby", r -> {
			Baby b = r.baby();
			String me = r.user().account;
			if (me.equals(b.main))
				s.babies.remove(b.id);
			else
				b.members.remove(me);
			return ok("删除成功", null);
		});
		t.put("binddevice", r -> {
			Baby b = r.baby();
			String sn = r.need("devsn", "缺少设备号");
			for (Baby o : s.babies.values())
				if (o != b && o.devices.containsKey(sn))
					throw new Fail("1", "该设备已绑定其他宝宝，请先解绑");
			b.devices.put(sn, obj("devsn", sn, "devname", r.s("devname").isEmpty() ? sn : r.s("devname"),
					"devaddress", r.s("devaddress"), "babyid", b.id));
			return ok("绑定成功", null);
		});
		t.put("unbinddevice", r -> {
			if (r.baby().devices.remove(r.s("devsn")) == null)
				throw new Fail("1", "设备未绑定");
			return ok("解绑成功", null);
		});
		t.put("changedevname", r -> {
			JSONObject d = r.baby().devices.get(r.s("devsn"));
			if (d == null)
				throw new Fail("1", "设备未绑定");
			d.put("devname", r.need("devname", "请输入设备名称"));
			return ok("修改成功", null);
		});
		// family
		t.put("getfamily", r -> {
			Baby b = r.baby();
			JSONArray a = new JSONArray();
			b.members.forEach((acc, rel) -> {
				User m = s.users.get(acc);
				a.add(obj("account", acc, "phone", acc, "name", m == null ? "" : m.name, "relation", rel,
						"photo_url", m == null ? "" : s.fileUrl(m.photo), "main_contact", acc.equals(b.main) ? "1" : "0"));
			});
			return a;
		});
		t.put("addfamily", r -> {
			Baby b = r.baby();
			String acc = r.need("account", "请输入手机号"), rel = r.need("relationship", "请选择关系");
			if (!s.users.containsKey(acc))
				throw new Fail("9002", "该用户尚未注册");
			if (b.members.containsKey(acc))
				throw new Fail("1", "该用户已经关联了宝宝");
			String me = r.user().account;
			b.invites.put(acc, obj("relation", rel, "from", me));
			String text = me + "邀请你以" + rel + "的身份关联宝宝" + b.name;
			s.push(acc, text, "2", obj("babyid", b.id, "account", me, "content", text));
			return ok("邀请已发送", null);
		});
		t.put("addfamilyconfirm", r -> {
			String me = r.user().account;
			Baby b = s.babies.get(r.s("babyid"));
			if (b == null)
				throw new Fail("9012", "宝宝已被删除");
			JSONObject inv = b.invites.remove(me);
			if (inv == null)
				throw new Fail("1", "邀请不存在或已处理");
			if (!"1".equals(r.s("confirm")))
				return ok("已拒绝关联", null);
			b.members.put(me, inv.getString("relation"));
			return ok("关联成功", null);
		});
		// RemoveRelationshipActivity: the main contact removes a member, or a member leaves.
		t.put("removefamily", r -> {
			Baby b = r.baby();
			String me = r.user().account, acc = r.s("account");
			if (!b.members.containsKey(acc))
				throw new Fail("1", "该成员未关联宝宝");
			if (acc.equals(b.main))
				throw new Fail("1", "不能解除主要联系人的关联");
			if (!me.equals(acc) && !me.equals(b.main))
				throw new Fail("1", "只有主要联系人可以解除他人的关联");
			b.members.remove(acc);
			return ok("已解除关联", null);
		});
		// sensor data and diapers
		t.put("znk_submit", r -> {
			Baby b = r.baby();
			b.zlsize = r.need("zlsize", "请选择尺码");
			b.zlpackage = Integer.parseInt(r.need("zlpackage", "请选择数量"));
			b.zlTime = LocalDateTime.now().withNano(0);
			return ok("设置成功", null);
		});
		t.put("batchsubmitpeealarm", r -> {
			Baby b = r.baby();
			JSONArray a = r.p.getJSONArray("peealarm");
			int n = 0;
			for (int i = 0; a != null && i < a.size(); i++) {
				JSONObject e = a.getJSONObject(i);
				if (b.pees.put(BackendServer.dateTime(e.getString("alarmtime")),
						obj("humi", e.getString("humi"), "temperature", e.getString("temperature"))) == null)
					n++;
			}
			return ok("已保存" + n + "条记录", null);
		});
		t.put("getpeedata", r -> {
			LocalDate day = BackendServer.date(r.need("date", "请选择日期"));
			JSONArray a = new JSONArray();
			for (LocalDateTime at : r.baby().pees.subMap(day.atStartOfDay(), day.plusDays(1).atStartOfDay()).keySet())
				a.add(obj("pee_time", String.format("%02d:%02d", at.getHour(), at.getMinute()), "pee_alias", "第" + (a.size() + 1) + "次尿湿"));
			return a;
		});
		t.put("babypeecount", r -> {
			Baby b = r.baby();
			LocalDate end = r.s("date").isEmpty() ? LocalDate.now() : BackendServer.date(r.s("date"));
			JSONArray a = new JSONArray();
			for (LocalDate d = end.minusDays(14); !d.isAfter(end); d = d.plusDays(1))
				a.add(obj("date", d.getMonthValue() + "/" + d.getDayOfMonth(), "wday", WEEK[d.getDayOfWeek().ordinal()],
						"peecount", "" + count(b, d, d)));
			return a;
		});
		t.put("getpeestatistic", r -> {
			int days = r.s("days").isEmpty() ? 7 : Integer.parseInt(r.s("days"));
			int[] h = new int[24];
			LocalDateTime from = LocalDate.now().minusDays(days - 1).atStartOfDay();
			for (LocalDateTime at : r.baby().pees.tailMap(from).keySet())
				h[at.getHour()]++;
			return h;
		});
		t.put("getrank", r -> {
			Baby b = r.baby();
			int n = b.pees.size(), less = 0, level = n / 10;
			for (Baby o : s.babies.values())
				if (o.pees.size() < n)
					less++;
			int percent = s.babies.size() > 1 ? less * 100 / (s.babies.size() - 1) : 100;
			return obj("activetimes", "" + n, "level", "" + level, "nextlevel", "" + ((level + 1) * 10 - n), "percent", percent + "%");
		});
		t.put("monitorinfo", r -> {
			Baby b = r.baby();
			LocalDate today = LocalDate.now();
			String avg = "0";
			if (!b.pees.isEmpty()) {
				long days = ChronoUnit.DAYS.between(b.pees.firstKey().toLocalDate(), today) + 1;
				avg = "" + Math.round(b.pees.headMap(today.plusDays(1).atStartOfDay()).size() / (double) Math.max(1, days));
			}
			String left = b.zlpackage < 0 ? "None" : "" + Math.max(0, b.zlpackage - b.pees.tailMap(b.zlTime).size());
			return obj("today_peecount", "" + count(b, today, today), "daycount", avg, "remainder", left, "zlsize", b.zlsize);
		});
	}

	static int count(Baby b, LocalDate from, LocalDate to) {
		return b.pees.subMap(from.atStartOfDay(), to.plusDays(1).atStartOfDay()).size();
	}

	static void edit(BackendServer.Req r, Baby b) {
		b.name = r.need("name", "请输入宝宝昵称");
		b.birthday = BackendServer.date(r.need("birthday", "请选择宝宝生日")).format(BackendServer.DAY);
		b.sex = r.need("sex", "请选择宝宝性别");
		b.country = r.s("country");
		b.province = r.s("province");
		b.city = r.s("city");
		String rel = r.s("relationship");
		if (!rel.isEmpty() || !b.members.containsKey(r.user().account))
			b.members.put(r.user().account, rel);
	}

	static JSONObject baby(BackendServer s, Baby b, String account) {
		return obj("babyid", b.id, "name", b.name, "sex", b.sex, "birthday", b.birthday, "country", b.country,
				"province", b.province, "city", b.city, "photo_url", s.fileUrl(b.photo), "relationship", b.members.get(account),
				"main_contact", account.equals(b.main) ? "1" : "0", "devlist", new JSONArray(new java.util.ArrayList<>(b.devices.values())));
	}
}
