// Stands in for the app's backend server: accounts, sessions, third-party sign-in, profile, web pages.
package backend;

import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import backend.BackendServer.Fail;
import backend.BackendServer.Raw;
import backend.BackendServer.User;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class Accounts {
	static final String[] TYPES = { "qq", "wb", "wx" };

	static void register(BackendServer s) {
		Map<String, String> wxTokens = new HashMap<>(); // access_token -> openid
		Map<String, BackendServer.H> t = s.table;
		t.put("accountcheck", r -> {
			throw s.users.containsKey(r.need("account", "请输入手机号")) ? new Fail("9001", "该账号已注册") : new Fail("9002", "该账号未注册");
		});
		t.put("register", r -> {
			String a = phone(r.s("account")), pw = password(r.s("password"));
			if (s.users.containsKey(a))
				throw new Fail("9001", "该账号已注册");
			User u = new User();
			u.account = a;
			u.password = pw;
			s.users.put(a, u);
			return signIn(s, u);
		});
		t.put("login", r -> {
			User u = s.users.get(r.s("account"));
			if (u == null)
				throw new Fail("9002", "该账号未注册");
			if (u.password == null || !u.password.equals(r.s("password")))
				throw new Fail("1", "账号或密码错误");
			return signIn(s, u);
		});
		t.put("loginthird", r -> {
			User u = byThird(s, type(r), r.need("account_3rd", "缺少第三方账号"));
			if (u == null)
				throw new Fail("9002", "该第三方账号未绑定手机号");
			return signIn(s, u);
		});
		t.put("register3rd", r -> {
			String type = type(r), id = r.need("account_3rd", "缺少第三方账号"), a = phone(r.s("account"));
			User u = s.users.get(a), other = byThird(s, type, id);
			if (other != null && other != u)
				throw new Fail("9011", "该第三方账号已经被绑定");
			if (u == null) {
				u = new User();
				u.account = a;
				s.users.put(a, u);
			}
			u.third.put(type, id);
			return signIn(s, u);
		});
		t.put("bindaccount", r -> {
			User u = r.user(), other = byThird(s, type(r), r.need("account_3rd", "缺少第三方账号"));
			if (other != null && other != u)
				throw new Fail("9011", "该第三方账号已经被绑定");
			u.third.put(type(r), r.s("account_3rd"));
			return ok("绑定成功", null);
		});
		t.put("unbindaccount3rd", r -> {
			if (r.user().third.remove(type(r)) == null)
				throw new Fail("1", "尚未绑定该账号");
			return ok("解绑成功", null);
		});
		t.put("getthirdstatus", r -> {
			User u = r.user();
			JSONObject o = new JSONObject(true);
			for (String k : TYPES)
				o.put("account_" + k, u.third.containsKey(k) ? "1" : "0");
			return o;
		});
		t.put("modifypwd", r -> {
			User u = r.user();
			if (u.password != null && !u.password.equals(r.s("passwd")))
				throw new Fail("1", "原密码错误");
			u.password = password(r.s("passwd_new"));
			return ok("密码已修改", null);
		});
		t.put("forginpwd", r -> {
			User u = s.users.get(r.s("account"));
			if (u == null)
				throw new Fail("9002", "该账号未注册");
			u.password = password(r.s("passwd_new"));
			return ok("密码已重置", null);
		});
		t.put("loginout", r -> {
			s.sessions.remove(r.s("session"));
			return ok("已退出", null);
		});
		t.put("getinfo", r -> {
			User u = r.user();
			return obj("account", u.account, "name", u.name, "birthday", u.birthday, "photo_url", s.fileUrl(u.photo));
		});
		t.put("editinfo", r -> {
			User u = r.user();
			u.name = r.need("name", "请输入昵称");
			u.birthday = r.need("birthday", "请选择出生日期");
			if (r.upload.containsKey("photo"))
				u.photo = r.upload.get("photo")[1];
			return obj("photo_url", s.fileUrl(u.photo));
		});
		t.put("feedback", r -> {
			s.feedback.add(obj("account", r.user().account, "caption", r.need("caption", "请输入标题"),
					"content", r.need("content", "请输入内容"), "time", LocalDateTime.now().format(BackendServer.TIME)));
			return ok("提交成功，感谢您的反馈", null);
		});
		for (String page : new String[] { "score", "shop", "activity" })
			t.put(page, r -> obj("url", s.url() + "/pages/" + page + ".html?account=" + r.user().account));
		// WeChat web sign-in: a code from the app's WeChat stand-in names the WeChat user (openid "wx_" + code).
		t.put("access_token", r -> {
			String code = r.s("code");
			if (code.isEmpty())
				return new Raw(obj("errcode", 40029, "errmsg", "invalid code"));
			// Any non-empty code is accepted, and the same code can be used again for a new token;
			// WeChat accepts only a code it issued, and only once within a few minutes.
			String token = UUID.randomUUID().toString().replace("-", "");
			wxTokens.put(token, "wx_" + code);
			return new Raw(obj("access_token", token, "expires_in", 7200, "refresh_token", token + "r", "openid", "wx_" + code,
					"scope", "snsapi_userinfo"));
		});
		t.put("userinfo", r -> {
			// Tokens stay valid for as long as the server runs, despite expires_in 7200; WeChat
			// rejects them after that time.
			String openid = wxTokens.get(r.s("access_token"));
			if (openid == null || !openid.equals(r.s("openid")))
				return new Raw(obj("errcode", 40001, "errmsg", "invalid credential"));
			// Only these four fields are returned, while WeChat's userinfo also sends fields such
			// as province, city, country and privilege.
			return new Raw(obj("openid", openid, "nickname", "微信用户" + openid.substring(Math.max(3, openid.length() - 4)),
					"sex", 0, "headimgurl", s.fileUrl("k" + (Math.abs(openid.hashCode()) % 6) + ".png")));
		});
	}

	static JSONObject signIn(BackendServer s, User u) {
		return obj("session", s.session(u.account), "account", u.account);
	}

	static User byThird(BackendServer s, String type, String id) {
		for (User u : s.users.values())
			if (id.equals(u.third.get(type)))
				return u;
		return null;
	}

	static String type(BackendServer.Req r) {
		String t = r.s("account_type");
		for (String k : TYPES)
			if (k.equals(t))
				return t;
		throw new Fail("1", "未知的第三方账号类型");
	}

	static String phone(String a) {
		if (!a.matches("1\\d{10}"))
			throw new Fail("1", "请输入正确的手机号");
		return a;
	}

	static String password(String pw) {
		if (pw.length() < 6)
			throw new Fail("1", "密码长度不能小于6位");
		return pw;
	}
}
