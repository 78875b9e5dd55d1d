// Stands in for the app's backend server: an in-memory HTTP server answering the app's calls.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class BackendServer {
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final int FIRMWARE_VERSION = 43;

	interface H {
		Object run(Req r) throws Exception;
	}

	/** A reply with a flag other than "0". */
	static class Fail extends RuntimeException {
		final String flag;

		Fail(String flag, String msg) {
			super(msg);
			this.flag = flag;
		}
	}

	/** A reply written as it is, outside the {flag,msg,data} envelope. */
	record Raw(String type, byte[] body) {
		Raw(JSONObject o) {
			this("application/json; charset=utf-8", JSON.toJSONString(o, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
		}
	}

	static final Raw NOT_FOUND = new Raw("text/plain", new byte[0]);

	static class User {
		String account, password, name = "", birthday = "", photo = "";
		final Map<String, String> third = new HashMap<>();
		final List<JSONObject> collections = new ArrayList<>();
	}

	static class Baby {
		String id, name, sex, birthday, country, province, city, photo = "", main, zlsize = "";
		int zlpackage = -1;
		LocalDateTime zlTime;
		final Map<String, String> members = new LinkedHashMap<>(); // account -> relation
		final Map<String, JSONObject> invites = new LinkedHashMap<>(); // invitee -> {relation, from}
		final Map<String, JSONObject> devices = new LinkedHashMap<>(); // devsn -> device
		final TreeMap<LocalDateTime, JSONObject> pees = new TreeMap<>();
		final Map<String, JSONObject> reminds = new LinkedHashMap<>();
		final List<JSONObject> history = new ArrayList<>();
		final Map<String, JSONObject> vaccines = new HashMap<>(), checks = new HashMap<>();
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> sessions = new HashMap<>();
	final Map<String, Baby> babies = new LinkedHashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, List<JSONObject>> pushes = new HashMap<>();
	final List<JSONObject> feedback = new ArrayList<>();
	final Map<String, H> table = new HashMap<>();
	private final HttpServer http;
	private int seq = 1000;

	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("backend did not start", e);
		}
	}

	public static void main(String[] a) throws Exception {
		BackendServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8360);
		System.out.println("backend at " + s.url());
		Thread.currentThread().join();
	}

	private BackendServer(int port) throws Exception {
		Accounts.register(this);
		Babies.register(this);
		Schedules.register(this);
		Knowledge.register(this);
		// The firmware package: the app checks only its MD5, and the DFU stand-in only that the file exists.
		files.put("fw_v" + FIRMWARE_VERSION + ".zip", ("firmware v" + FIRMWARE_VERSION).getBytes());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	/** Takes the push messages queued for an alias (the user's mobile): {alert, extras:{push_event, push_data}}. */
	public synchronized List<JSONObject> takePushes(String alias) {
		Schedules.duePushes(this);
		List<JSONObject> l = pushes.remove(alias);
		return l == null ? new ArrayList<>() : l;
	}

	void push(String alias, String alert, String event, JSONObject data) {
		pushes.computeIfAbsent(alias, k -> new ArrayList<>())
				.add(obj("alert", alert, "extras", obj("push_event", event, "push_data", data).toJSONString()));
	}

	String newId() {
		return String.valueOf(++seq);
	}

	String fileUrl(String name) {
		return name == null || name.isEmpty() ? "" : url() + "/files/" + name;
	}

	String session(String account) {
		String s = UUID.randomUUID().toString().replace("-", "");
		sessions.put(s, account);
		return s;
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static JSONObject ok(String msg, Object data) {
		return obj("flag", "0", "msg", msg, "data", data);
	}

	static LocalDateTime dateTime(String s) {
		String[] n = s.trim().split("\\D+");
		int[] v = new int[6];
		for (int i = 0; i < n.length && i < 6; i++)
			v[i] = Integer.parseInt(n[i]);
		if (v[3] == 24) // hour 24 is 00 of the next day
			return LocalDateTime.of(v[0], v[1], v[2], 0, v[4], v[5]).plusDays(1);
		return LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]);
	}

	static LocalDate date(String s) {
		try {
			return dateTime(s).toLocalDate();
		} catch (RuntimeException e) {
			throw new Fail("1", "日期格式错误");
		}
	}

	static JSONArray load(String name) {
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name)) {
			return JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("missing /backend/" + name, e);
		}
	}

	static String md5(byte[] b) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(b))
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	/** One request: its parameters (JSON body, form fields, query), uploaded files and the caller. */
	class Req {
		final JSONObject p = new JSONObject();
		final Map<String, String[]> upload = new HashMap<>(); // field -> {filename, stored name}
		User user;

		String s(String k) {
			String v = p.getString(k);
			return v == null ? "" : v.trim();
		}

		String need(String k, String msg) {
			String v = s(k);
			if (v.isEmpty())
				throw new Fail("1", msg);
			return v;
		}

		User user() {
			if (user == null)
				throw new Fail("9910", "登录已过期，请重新登录");
			return user;
		}

		/** The baby named by babyid that the caller is linked to; 9012 when it is gone. */
		Baby baby() {
			User u = user();
			String id = s("babyid");
			if (id.isEmpty())
				throw new Fail("1", "请先选择宝宝");
			Baby b = babies.get(id);
			if (b == null || !b.members.containsKey(u.account))
				throw new Fail("9012", "宝宝已被删除");
			return b;
		}
	}

	private synchronized void serve(HttpExchange ex) {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			String seg = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
			Req r = new Req();
			query(r, ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (ct.startsWith("multipart/form-data"))
				multipart(r, body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
			else if (ct.startsWith("application/x-www-form-urlencoded"))
				query(r, new String(body, StandardCharsets.UTF_8));
			else if (new String(body, StandardCharsets.UTF_8).trim().startsWith("{"))
				r.p.putAll(JSON.parseObject(new String(body, StandardCharsets.UTF_8).trim()));
			Object out;
			try {
				out = route(path, seg, r);
			} catch (Fail f) {
				out = obj("flag", f.flag, "msg", f.getMessage(), "data", null);
			} catch (Exception e) {
				out = obj("flag", "1", "msg", "服务器错误：" + e, "data", null);
			}
			Raw raw = out instanceof Raw x ? x
					: new Raw(out instanceof JSONObject o && o.containsKey("flag") ? o : ok("成功", out));
			if (raw == NOT_FOUND) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", raw.type());
			ex.sendResponseHeaders(200, raw.body().length);
			ex.getResponseBody().write(raw.body());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Object route(String path, String seg, Req r) throws Exception {
		if (path.startsWith("/files/")) {
			byte[] b = files.get(seg);
			return b == null ? NOT_FOUND : new Raw(seg.endsWith(".png") ? "image/png" : seg.endsWith(".zip") ? "application/zip" : "image/jpeg", b);
		}
		if (path.startsWith("/pages/") || path.startsWith("/knowledge/"))
			return Knowledge.page(this, path, r);
		if (seg.equals("mmzl-firmware.html")) {
			String name = "fw_v" + FIRMWARE_VERSION + ".zip";
			return new Raw(obj("version", "" + FIRMWARE_VERSION, "path", fileUrl(name), "md5", md5(files.get(name))));
		}
		H h = table.get(seg);
		if (h == null)
			throw new Fail("1", "未知接口：" + seg);
		String s = r.s("session");
		if (!s.isEmpty()) {
			r.user = users.get(sessions.get(s));
			if (r.user == null)
				throw new Fail("9910", "登录已过期，请重新登录");
		}
		return h.run(r);
	}

	private static void query(Req r, String q) {
		if (q == null || q.isEmpty())
			return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				r.p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private void multipart(Req r, byte[] b, String boundary) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = find(b, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2; // after the boundary and its CRLF
			int next = find(b, sep, start);
			if (next < 0)
				break;
			int hEnd = find(b, "\r\n\r\n".getBytes(), start);
			String head = new String(b, start, hEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(b, hEnd + 4, next - 2);
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (fileName == null)
				r.p.put(name, new String(content, StandardCharsets.UTF_8));
			else if (content.length > 0) {
				String stored = newId() + "-" + UUID.randomUUID().toString().substring(0, 8)
						+ (fileName.toLowerCase(Locale.ROOT).endsWith(".png") ? ".png" : ".jpg");
				files.put(stored, content);
				r.upload.put(name, new String[] { fileName, stored });
			}
			at = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0)
			i = head.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int find(byte[] b, byte[] n, int from) {
		outer: for (int i = from; i <= b.length - n.length; i++) {
			for (int j = 0; j < n.length; j++)
				if (b[i + j] != n[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
