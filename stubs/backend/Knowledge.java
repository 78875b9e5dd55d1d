// Stands in for the app's backend server: knowledge articles by age, collections, and the web pages it serves.
package backend;

import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import backend.BackendServer.Baby;
import backend.BackendServer.Fail;
import backend.BackendServer.Raw;
import backend.BackendServer.User;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

class Knowledge {
	static final JSONArray ARTICLES = BackendServer.load("knowledge.json");

	static void register(BackendServer s) throws Exception {
		for (int i = 0; i < 6; i++) { // article pictures and avatars: plain coloured squares
			BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
			Color c = Color.getHSBColor(i / 6f, 0.35f, 0.95f);
			for (int x = 0; x < 120; x++)
				for (int y = 0; y < 120; y++)
					img.setRGB(x, y, (x / 20 + y / 20) % 2 == 0 ? c.getRGB() : c.darker().getRGB());
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ImageIO.write(img, "png", bo);
			s.files.put("k" + i + ".png", bo.toByteArray());
		}
		Map<String, BackendServer.H> t = s.table;
		t.put("getknowledgelist", r -> {
			User u = r.user();
			String bd = r.s("birthday");
			if (bd.isEmpty() && !r.s("babyid").isEmpty())
				bd = r.baby().birthday;
			long age = bd.isEmpty() ? -1 : ChronoUnit.MONTHS.between(BackendServer.date(bd), LocalDate.now());
			int size = r.s("pagesize").isEmpty() ? 10 : Integer.parseInt(r.s("pagesize"));
			int skip = (Math.max(1, r.s("page").isEmpty() ? 1 : Integer.parseInt(r.s("page"))) - 1) * size;
			JSONArray a = new JSONArray();
			for (int i = 0; i < ARTICLES.size() && a.size() < size; i++) {
				JSONObject k = ARTICLES.getJSONObject(i);
				if (age >= 0 && (age < k.getIntValue("from") || age >= k.getIntValue("to")) || skip-- > 0)
					continue;
				JSONArray img = new JSONArray();
				for (int j = 0; j < k.getIntValue("imgs"); j++)
					img.add(s.fileUrl("k" + (i + j) % 6 + ".png"));
				String url = url(s, k);
				boolean liked = u.collections.stream().anyMatch(c -> c.getString("url").equals(url));
				a.add(obj("id", k.getString("id"), "title", k.getString("title"), "tag", k.getString("tag"), "date",
						k.getString("date"), "readnumber", "" + k.getIntValue("reads"), "iscollection", liked ? "1" : "0", "url", url,
						"img", img));
			}
			return a;
		});
		t.put("getthemeclassify", r -> obj("url", s.url() + "/pages/classify.html"));
		t.put("addonecollection", r -> {
			User u = r.user();
			String title = r.need("title", "缺少标题"), url = r.need("url", "缺少链接");
			if (u.collections.stream().noneMatch(c -> c.getString("url").equals(url)))
				u.collections.add(0, obj("date", LocalDate.now().format(BackendServer.DAY), "title", title, "url", url));
			return ok("收藏成功", null);
		});
		t.put("deleteonecollection", r -> {
			String url = r.s("url"), date = r.s("date");
			if (!r.user().collections.removeIf(c -> c.getString("url").equals(url) && (date.isEmpty() || c.getString("date").equals(date))))
				throw new Fail("1", "没有这条收藏");
			return ok("已取消收藏", null);
		});
		t.put("getcollectionlist", r -> {
			Map<String, JSONArray> byDay = new LinkedHashMap<>();
			for (JSONObject c : r.user().collections)
				byDay.computeIfAbsent(c.getString("date"), d -> new JSONArray()).add(obj("title", c.get("title"), "url", c.get("url")));
			JSONArray a = new JSONArray();
			byDay.entrySet().stream().sorted(Map.Entry.<String, JSONArray>comparingByKey().reversed())
					.forEach(e -> a.add(obj("date", e.getKey(), "article", e.getValue())));
			return a;
		});
	}

	static String url(BackendServer s, JSONObject k) {
		return s.url() + "/knowledge/" + k.getString("id") + ".html";
	}

	/** GET pages: an article (counted as one read), the category pages, points, shop and activities. */
	static Object page(BackendServer s, String path, BackendServer.Req r) {
		String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", ""), body;
		if (path.startsWith("/knowledge/")) {
			JSONObject k = ARTICLES.stream().map(o -> (JSONObject) o).filter(o -> o.getString("id").equals(name)).findFirst().orElse(null);
			if (k == null)
				return BackendServer.NOT_FOUND;
			k.put("reads", k.getIntValue("reads") + 1);
			return page(k.getString("title"), "<p>" + k.getString("tag") + " · " + k.getString("date") + "</p><p>" + k.getString("body") + "</p>");
		}
		User u = s.users.get(r.s("account"));
		switch (name) {
		case "classify" -> {
			String tag = r.s("tag");
			StringBuilder b = new StringBuilder("<ul>");
			ARTICLES.stream().map(o -> (JSONObject) o).filter(k -> !tag.isEmpty() && k.getString("tag").equals(tag))
					.forEach(k -> b.append("<li><a href=\"").append(url(s, k)).append("\">").append(k.getString("title")).append("</a></li>"));
			ARTICLES.stream().map(o -> ((JSONObject) o).getString("tag")).distinct().filter(x -> tag.isEmpty())
					.forEach(x -> b.append("<li><a href=\"classify.html?tag=").append(java.net.URLEncoder.encode(x, StandardCharsets.UTF_8)).append("\">").append(x).append("</a></li>"));
			return page(tag.isEmpty() ? "知识分类" : tag, b + "</ul>");
		}
		case "score" -> {
			int n = 0;
			for (Baby b : s.babies.values())
				if (u != null && b.members.containsKey(u.account))
					n += b.pees.size();
			body = u == null ? "<p>请先登录</p>" : "<p>账号 " + u.account + "</p><p>当前积分：" + (n + 10 * u.collections.size()) + "</p>"
					+ "<p>每条尿湿记录得1分，每收藏一篇文章得10分。</p>";
			return page("积分", body);
		}
		case "shop" -> {
			return page("商城", "<ul><li>纸尿裤 S 码 · 60片</li><li>纸尿裤 M 码 · 50片</li><li>纸尿裤 L 码 · 40片</li><li>尿湿提醒器</li></ul>");
		}
		case "activity" -> {
			return page("活动", "<p>上传尿湿记录、收藏育儿知识即可累计积分。</p>");
		}
		default -> {
			return BackendServer.NOT_FOUND;
		}
		}
	}

	static Raw page(String title, String body) {
		return new Raw("text/html; charset=utf-8", BackendServer.html(title, body).getBytes(StandardCharsets.UTF_8));
	}
}
