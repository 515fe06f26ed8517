// Stand-in for the app's backend servers (see the class comment).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend: one in-memory server for all its hosts (http through the proxy
 * settings, https on 443 for api.example), content loaded from stubs/server/data.txt.
 */
public class BackendStub {
	private static final String IMG = "http://image.example:808/upload/";
	private static final List<String> TIMES = Arrays.asList("publishTime", "createTime", "startTime", "endTime", "deadLine", "updateTime");
	private static final Map<String, List<Map<String, String>>> db = new HashMap<>();
	private static final Map<String, String[]> push = new HashMap<>();
	// shared through the system properties, so that every Robolectric sandbox's copy of this class sees the one server
	private static Map<String, Map<String, String>> last;
	private static Map<String, Integer> counts;
	private static int nextId = 2000;

	@SuppressWarnings("unchecked")
	public static synchronized void start() {
		Object[] shared = (Object[]) System.getProperties().get("stubserver.shared");
		if (shared == null) {
			shared = new Object[] {Collections.synchronizedMap(new HashMap<>()), Collections.synchronizedMap(new HashMap<>())};
			last = (Map<String, Map<String, String>>) shared[0];
			counts = (Map<String, Integer>) shared[1];
			try {
				load();
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 18080)), 0);
				http.createContext("/", BackendStub::handle);
				http.start();
				char[] pw = System.getProperty("stub.password").toCharArray();
				KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
				try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
					ks.load(in, pw);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, pw);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				https.createContext("/", BackendStub::handle);
				https.start();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			System.getProperties().put("stubserver.shared", shared);
		}
		last = (Map<String, Map<String, String>>) shared[0];
		counts = (Map<String, Integer>) shared[1];
	}

	/** Params of the latest request to path (for /MobService.aspx: path + "?action=" + action), or null. */
	public static Map<String, String> lastParams(String path) {
		return last.get(path);
	}

	public static int count(String path) {
		Integer n = counts.get(path);
		return n == null ? 0 : n;
	}

	private static void load() throws IOException {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long today = c.getTimeInMillis();
		String[] cols = null;
		List<Map<String, String>> table = null;
		for (String line : Files.readAllLines(Paths.get("stubs/server/data.txt"), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			if (line.startsWith("[")) {
				int e = line.indexOf(']');
				db.put(line.substring(1, e), table = new ArrayList<>());
				cols = line.substring(e + 1).trim().split("\\|");
				continue;
			}
			String[] v = line.split("\\|", -1);
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < cols.length; i++)
				row.put(cols[i], TIMES.contains(cols[i]) ? String.valueOf(today + (long) (Double.parseDouble(v[i]) * 3600000)) : v[i]);
			table.add(row);
		}
		db.put("order", new ArrayList<>());
		db.put("feedback", new ArrayList<>());
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		Map<String, String> p = new HashMap<>();
		parse(uri.getRawQuery(), p);
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) in.write(buf, 0, n);
		parse(new String(in.toByteArray(), StandardCharsets.UTF_8), p);
		String key = path.equals("/MobService.aspx") ? path + "?action=" + p.get("action") : path;
		last.put(key, p);
		counts.merge(key, 1, Integer::sum);
		Object r;
		try {
			r = route(path, p);
		} catch (Exception e) {
			e.printStackTrace();
			r = null;
		}
		byte[] body = r == null ? new byte[0] : r instanceof byte[] ? (byte[]) r : r.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "image/png"
				: String.valueOf(r).startsWith("<") ? "text/xml; charset=utf-8" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(r == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
		ex.close();
	}

	private static void parse(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i != 0) p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private static Object route(String path, Map<String, String> p) throws Exception {
		if (path.startsWith("/upload/") || path.startsWith("/editor")) return png(path);
		if (path.startsWith("/service/crmservice.asmx/")) return crm(path.substring(25), p);
		long now = System.currentTimeMillis();
		Map<String, String> u = user(p);
		String uid = u == null ? "" : u.get("id");
		switch (path) {
		case "/u/login": {
			String name = p.getOrDefault("username", "");
			for (Map<String, String> x : db.get("user"))
				if ((name.equals(x.get("userName")) || name.equals(x.get("email"))) && x.get("password").equals(p.get("password")))
					return ok(obj("userName", x.get("userName"), "id", x.get("id"), "isVIP", vipEnd(x) > now));
			return fail("用户名或密码错误");
		}
		case "/u/register": {
			String email = p.getOrDefault("email", "");
			if (email.isEmpty() || find("user", "email", email) != null) return fail("该邮箱已注册");
			Map<String, String> x = new LinkedHashMap<>();
			for (String col : db.get("user").get(0).keySet()) x.put(col, "");
			x.putAll(p);
			x.put("id", String.valueOf(nextId++));
			x.put("userName", email);
			x.put("mobilePhone", p.getOrDefault("mobilephone", ""));
			x.put("companyType", "-1");
			db.get("user").add(x);
			return ok(obj("email", email, "userName", email, "id", x.get("id")));
		}
		case "/u/sendforget":
			return find("user", "email", p.get("email")) != null ? ok(true) : fail("该邮箱未注册");
		case "/u/get":
			if (u == null) return fail("用户不存在");
			return ok(obj("nickName", u.get("nickName"), "raleName", u.get("raleName"), "mobilePhone", u.get("mobilePhone"),
					"address", u.get("address"), "company", u.get("company"), "jobTitle", u.get("jobTitle"), "companyType", u.get("companyType"),
					"subCompanyType", u.get("subCompanyType"), "email", u.get("email"), "weiXin", u.get("weiXin")));
		case "/u/edit":
			if (u == null) return fail("用户不存在");
			for (String k : new String[] {"raleName", "address", "company", "jobTitle", "nickName", "companyType", "subCompanyType"})
				if (p.containsKey(k)) u.put(k, p.get(k));
			if (p.containsKey("phone")) u.put("mobilePhone", p.get("phone"));
			return ok("");
		case "/u/getabout": {
			if (u == null) return fail("用户不存在");
			List<Object> vip = new ArrayList<>();
			for (String end : u.get("vip").split(",")) if (!end.isEmpty()) vip.add(obj("EndTime", end));
			List<Object> kv = new ArrayList<>(Arrays.asList("eventcount", "" + where("reg", uid).size(), "commentcount", "" + where("comment", uid).size(),
					"favorcount", "" + where("favor", uid).size()));
			if (!vip.isEmpty()) kv.addAll(Arrays.asList("vip", arr(vip)));
			return ok(obj(kv.toArray()));
		}
		case "/u/feedback":
			db.get("feedback").add(p);
			return ok(true);
		case "/u/e":
			return ok(obj("events", arr(page(sort(where("reg", uid), r -> -l(event(r.get("eventId")), "startTime")), p.get("page"), p.get("limit"), 10), r -> {
				Map<String, String> e = event(r.get("eventId"));
				return obj("id", e.get("id"), "title", e.get("title"), "summary", e.get("summary"), "startTime", l(e, "startTime"),
						"endTime", l(e, "endTime"), "status", i(r, "status"), "isFree", i(e, "price") == 0, "isStart", now >= l(e, "startTime"),
						"isAttend", b(r, "isAttend"), "needfee", b(r, "needfee"));
			})));
		case "/u/comment":
			return ok(obj("rows", arr(page(sort(where("comment", uid), c -> -l(c, "createTime")), p.get("page"), p.get("limit"), 10), c -> {
				Map<String, String> a = find("article", "id", c.get("aid"));
				return obj("id", c.get("id"), "createTime", l(c, "createTime"), "content", c.get("content"), "title", a.get("title"), "articleImage", "article/a" + a.get("id") + ".jpg");
			})));
		case "/u/comment/add":
			if (u == null || find("article", "id", p.get("aid")) == null || p.getOrDefault("content", "").trim().isEmpty()) return fail("评论失败");
			db.get("comment").add(row("id", "" + nextId++, "aid", p.get("aid"), "uid", uid, "content", p.get("content"), "createTime", "" + now));
			return ok("");
		case "/u/comment/remove":
			db.get("comment").removeIf(c -> c.get("id").equals(p.get("id")) && uid.equals(c.get("uid")));
			return ok("");
		case "/u/favor":
			return ok(obj("rows", arr(page(sort(favors(uid, p.get("type"), null), f -> -l(f, "createTime")), p.get("page"), p.get("limit"), 10), f -> {
				boolean art = "1".equals(f.get("type"));
				Map<String, String> x = art ? find("article", "id", f.get("refId")) : find("creative", "id", f.get("refId"));
				return obj("refId", f.get("refId"), "title", x.get("title"), "summary", x.get("summary"), "categoryName", x.get("categoryName"),
						"articleImage", art ? "article/a" + x.get("id") + ".jpg" : IMG + "creative/" + x.get("id") + ".jpg", "createTime", l(f, "createTime"));
			})));
		case "/u/favor/check":
			return ok(!favors(uid, p.get("type"), ref(p)).isEmpty());
		case "/u/favor/add":
			if (u == null) return fail("请先登录");
			if (favors(uid, p.get("type"), ref(p)).isEmpty())
				db.get("favor").add(row("uid", uid, "type", p.get("type"), "refId", ref(p), "createTime", "" + now));
			return ok("");
		case "/u/favor/remove":
			return ok(db.get("favor").removeAll(favors(uid, p.get("type"), ref(p))));
		case "/a/list":
			return ok(obj("list", arr(page(articles(""), p.get("page"), p.get("limit"), 20), BackendStub::article)));
		case "/a/key":
			return ok(obj("articles", arr(page(articles(p.getOrDefault("k", "").trim()), p.get("page"), p.get("limit"), 10), BackendStub::article)));
		case "/a/detail": {
			Map<String, String> a = find("article", "id", p.get("id"));
			if (a == null) return fail("文章不存在");
			List<Object> tags = new ArrayList<>();
			for (String t : a.get("tags").split(",")) tags.add(obj("name", t));
			List<Map<String, String>> related = articles("").stream().filter(x -> x != a && x.get("categoryName").equals(a.get("categoryName")))
					.limit(3).collect(Collectors.toList());
			return ok(obj("detail", obj("title", a.get("title"), "tagList", arr(tags), "publishTime", l(a, "publishTime"), "categoryName", a.get("categoryName"),
					"summary", a.get("summary"), "content", "<p>" + a.get("summary") + "</p><p><img src=\"/editor/a" + a.get("id") + ".png\"/></p><p>"
							+ a.get("title") + "：本文由示例网编辑部整理，图文内容仅供演示，转载请注明出处。</p>", "viewCount", a.get("viewCount")),
					"rearticlelist", arr(related, BackendStub::article)));
		}
		case "/a/comments": {
			List<Map<String, String>> cs = sort(filter("comment", c -> c.get("aid").equals(p.get("aid"))), c -> -l(c, "createTime"));
			return ok(obj("total", cs.size(), "rows", arr(page(cs, p.containsKey("page") ? p.get("page") : p.get("pageIndex"), p.get("limit"), 10), c -> {
				Map<String, String> w = find("user", "id", c.get("uid"));
				return obj("id", c.get("id"), "userName", w.get("nickName").isEmpty() ? w.get("userName") : w.get("nickName"),
						"content", c.get("content"), "createTime", l(c, "createTime"));
			})));
		}
		case "/a/read": {
			Map<String, String> a = find("article", "id", p.get("id"));
			if (a == null) return fail("文章不存在");
			a.put("viewCount", "" + (i(a, "viewCount") + 1));
			return ok("");
		}
		case "/e/":
			return ok(obj("events", arr(sort(filter("event", e -> l(e, "endTime") > now), e -> l(e, "startTime")), BackendStub::eventItem)));
		case "/e/list":
			return ok(obj("events", arr(page(sort(filter("event", e -> l(e, "endTime") <= now && e.get("code").equals(p.get("code"))),
					e -> -l(e, "startTime")), p.get("page"), p.get("limit"), 10), BackendStub::eventItem)));
		case "/e/detail": {
			Map<String, String> e = event(p.get("id"));
			if (e == null) return fail("活动不存在");
			return ok(obj("detail", obj("id", e.get("id"), "title", e.get("title"), "startTime", l(e, "startTime"), "endTime", l(e, "endTime"),
					"deadLine", l(e, "deadLine"), "content", "<p>" + e.get("summary") + "</p><p>" + e.get("title") + "（" + e.get("subTitle") + "）将在"
							+ e.get("city") + "举行，欢迎业内朋友报名参加，名额有限，报名后请留意审核通知。</p>",
					"seats", e.get("seats"), "banner", "event/b" + e.get("id") + ".jpg", "price", i(e, "price"), "isFree", i(e, "price") == 0,
					"regCount", seatsLeft(e), "isStart", now >= l(e, "startTime"), "needfee", i(e, "price") > 0, "companyList", e.get("companyList"),
					"audience", e.get("audience"), "contact", e.get("contact"), "tips", e.get("tips")),
					"agendas", arr(filter("agenda", a -> a.get("eventId").equals(e.get("id"))), a -> {
						List<Object> guests = new ArrayList<>();
						for (String g : a.get("guestlist").split(",")) {
							String[] f = g.split("/");
							if (f.length == 4) guests.add(obj("name", f[0], "company", f[1], "jobTitle", f[2], "avatar", "guest/" + f[3]));
						}
						return obj("timePeriod", a.get("timePeriod"), "detail", a.get("detail"), "type", i(a, "type"), "guestlist", arr(guests));
					})));
		}
		case "/r": {
			Map<String, String> r = reg(uid, p.get("id"));
			if (r == null) return ok(obj("isReg", false));
			Map<String, String> e = event(r.get("eventId"));
			return ok(obj("isReg", true, "event", obj("status", i(r, "status"), "isStart", now >= l(e, "startTime"), "needfee", b(r, "needfee"),
					"regCount", seatsLeft(e)), "reg", obj("isAttend", b(r, "isAttend"), "id", r.get("id"))));
		}
		case "/r/reg": {
			Map<String, String> e = event(p.get("eventId"));
			if (e == null) return fail("活动不存在");
			if (reg(p.get("uid"), e.get("id")) != null) return fail("您已报名");
			if (seatsLeft(e) <= 0) return fail("名额已满");
			if (l(e, "deadLine") < now) return fail("报名已截止");
			Map<String, String> r = new LinkedHashMap<>(p);
			r.put("id", "" + nextId++);
			r.put("status", i(e, "price") == 0 ? "2" : "1");
			r.put("needfee", "" + "1".equals(p.get("paymentMethod")));
			r.put("isAttend", "false");
			db.get("reg").add(r);
			return ok(obj("rid", r.get("id")));
		}
		case "/r/callback": {
			Map<String, String> r = find("reg", "id", p.get("rid"));
			if (r == null || !r.get("uid").equals(p.get("uid"))) return fail("报名不存在");
			r.put("needfee", "false");
			r.put("paidAmount", p.get("amount"));
			return ok("");
		}
		case "/sign": {
			Map<String, String> e;
			if (p.containsKey("signcode")) {
				e = find("event", "signcode", p.get("signcode").trim());
				if (e == null) return fail("签到码错误");
			} else {
				e = null;
				for (Map.Entry<String, String> x : p.entrySet()) if (!x.getKey().equals("phone") && e == null) e = event(x.getValue());
				if (e == null) return fail("活动不存在");
			}
			String eid = e.get("id");
			List<Map<String, String>> rs = filter("reg", r -> eid.equals(r.get("eventId")) && String.valueOf(p.get("phone")).equals(r.get("phone")));
			if (rs.isEmpty()) return fail("您没有报名该活动");
			Map<String, String> r = rs.get(0);
			if (!"2".equals(r.get("status"))) return fail("报名尚未通过审核");
			if (b(r, "isAttend")) return fail("您已签到");
			r.put("isAttend", "true");
			return ok("签到成功");
		}
		case "/push/add":
			push.putIfAbsent(p.get("token"), new String[] {"1", "1"});
			return ok("");
		case "/push/detail": {
			String[] s = push.getOrDefault(p.get("token"), new String[] {"1", "1"});
			return ok(obj("newsPush", s[0], "eventPush", s[1]));
		}
		case "/push/updatenewspush":
			push.computeIfAbsent(p.get("token"), t -> new String[] {"1", "1"})[0] = p.get("newsPush");
			return ok("");
		case "/push/updateeventpush":
			push.computeIfAbsent(p.get("token"), t -> new String[] {"1", "1"})[1] = p.get("eventPush");
			return ok("");
		case "/c/free":
			return obj("data", arr(creatives().subList(0, 5), BackendStub::creative));
		case "/c/list":
			return obj("data", arr(page(creatives(), p.get("page"), p.get("limit"), 10), BackendStub::creative));
		case "/c/similar": {
			Map<String, String> c = find("creative", "id", p.get("id"));
			return c == null ? null : obj("data", arr(creatives().stream().filter(x -> x != c && (x.get("categoryName").equals(c.get("categoryName"))
					|| x.get("areaName").equals(c.get("areaName")))).limit(6).collect(Collectors.toList()), BackendStub::creative));
		}
		case "/c/detail": {
			Map<String, String> c = find("creative", "id", p.get("id"));
			return c == null ? null : obj("data", obj("id", i(c, "id"), "isFree", b(c, "isFree"), "thumbImage", IMG + "creative/" + c.get("id") + ".jpg",
					"title", c.get("title"), "areaName", c.get("areaName"), "language", c.get("language"), "typeName", c.get("typeName"),
					"year", c.get("year"), "categoryName", c.get("categoryName"), "updateTime", l(c, "updateTime"), "summary", c.get("summary"),
					"duration", c.get("duration"), "views", i(c, "views"), "filePath", IMG + "creative/" + c.get("id") + ".mp4"));
		}
		case "/c/addviewcount": {
			Map<String, String> c = find("creative", "id", p.get("id"));
			if (c != null) c.put("views", "" + (i(c, "views") + 1));
			return obj("data", c != null);
		}
		case "/MobService.aspx":
			return college(p);
		default:
			return null;
		}
	}

	private static Object college(Map<String, String> p) {
		Map<String, String> c = find("course", "Id", p.get("id"));
		switch (p.getOrDefault("action", "")) {
		case "latest":
			List<Map<String, String>> cs = sort(new ArrayList<>(db.get("course")), x -> x.get("CreateTime"));
			Collections.reverse(cs);
			return arr(cs.subList(0, Math.min(cs.size(), num(p.get("count"), 5))), BackendStub::course);
		case "list":
			return obj("ResultCount", db.get("subject").size(), "Results", arr(page(db.get("subject"), p.get("pageIndex"), p.get("pageSize"), 20), s -> obj("Id", i(s, "Id"),
					"HaveNew", b(s, "HaveNew"), "Name", s.get("Name"), "Summary", s.get("Summary"), "SubjectSmallImage", IMG + "college/s" + s.get("Id") + ".png")));
		case "course":
			return c == null ? null : course(c);
		case "courselist":
			return arr(filter("course", x -> x.get("Sid").equals(p.get("id"))), BackendStub::course);
		case "subject": {
			Map<String, String> s = find("subject", "Id", p.get("id"));
			return s == null ? null : obj("Id", i(s, "Id"), "Name", s.get("Name"), "Summary", s.get("Summary"), "HaveNew", b(s, "HaveNew"),
					"SubjectSmallImage", IMG + "college/s" + s.get("Id") + ".png");
		}
		case "view":
			if (c != null) c.put("views", "" + (i(c, "views") + 1));
			return obj("success", c != null);
		default:
			return null;
		}
	}

	private static String crm(String op, Map<String, String> p) throws ParseException {
		String head = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
		if (op.equals("createorderformmobile")) {
			Map<String, String> o = new LinkedHashMap<>(p);
			o.put("orderNumber", "GL" + nextId++);
			o.put("finished", "false");
			db.get("order").add(o);
			return head + "<string xmlns=\"http://tempuri.org/\">" + o.get("orderNumber") + "</string>";
		}
		if (!op.equals("EditOrderStatus")) return null;
		Map<String, String> o = find("order", "orderNumber", p.get("orderNumber"));
		Map<String, String> u = o == null ? null : find("user", "userName", o.get("userName"));
		boolean done = u != null && "true".equals(p.get("isFinished"));
		if (done && !b(o, "finished")) {
			o.put("finished", "true");
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Math.max(System.currentTimeMillis(), vipEnd(u)));
			c.add(Calendar.YEAR, Math.max(1, num(o.get("price"), 365) / 365));
			String end = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(c.getTime());
			u.put("vip", u.get("vip").isEmpty() ? end : u.get("vip") + "," + end);
		}
		return head + "<boolean xmlns=\"http://tempuri.org/\">" + done + "</boolean>";
	}

	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 48; y++) img.setRGB(x, y, (path.hashCode() & 0xFFFFFF) | 0x404040);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- data access ----

	private static Map<String, String> find(String kind, String col, String value) {
		for (Map<String, String> r : db.get(kind)) if (value != null && value.equals(r.get(col))) return r;
		return null;
	}

	private static List<Map<String, String>> filter(String kind, Predicate<Map<String, String>> f) {
		return db.get(kind).stream().filter(f).collect(Collectors.toList());
	}

	private static List<Map<String, String>> where(String kind, String uid) {
		return filter(kind, r -> uid.equals(r.get("uid")));
	}

	private static <K extends Comparable<K>> List<Map<String, String>> sort(List<Map<String, String>> rows, Function<Map<String, String>, K> key) {
		rows.sort(Comparator.comparing(key));
		return rows;
	}

	private static <T> List<T> page(List<T> all, String page, String limit, int def) {
		int size = num(limit, def), from = (num(page, 1) - 1) * size;
		return from < 0 || from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
	}

	private static Map<String, String> user(Map<String, String> p) {
		Map<String, String> u = find("user", "id", p.get("uid"));
		return u != null ? u : find("user", "userName", p.containsKey("username") ? p.get("username") : p.get("userName"));
	}

	private static long vipEnd(Map<String, String> u) throws ParseException {
		String[] v = u.get("vip").split(",");
		return v[v.length - 1].isEmpty() ? 0 : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(v[v.length - 1]).getTime();
	}

	private static Map<String, String> event(String id) {
		return find("event", "id", id);
	}

	private static Map<String, String> reg(String uid, String eventId) {
		List<Map<String, String>> rs = filter("reg", r -> String.valueOf(uid).equals(r.get("uid")) && String.valueOf(eventId).equals(r.get("eventId")));
		return rs.isEmpty() ? null : rs.get(0);
	}

	private static int seatsLeft(Map<String, String> e) {
		return i(e, "seats") - filter("reg", r -> r.get("eventId").equals(e.get("id"))).size();
	}

	private static List<Map<String, String>> favors(String uid, String type, String ref) {
		return filter("favor", f -> uid.equals(f.get("uid")) && f.get("type").equals(type) && (ref == null || f.get("refId").equals(ref)));
	}

	private static String ref(Map<String, String> p) {
		return p.containsKey("aid") ? p.get("aid") : p.containsKey("refId") ? p.get("refId") : p.get("id");
	}

	private static List<Map<String, String>> articles(String k) {
		return sort(filter("article", a -> (a.get("title") + a.get("summary") + a.get("tags")).contains(k)), a -> -l(a, "publishTime"));
	}

	private static List<Map<String, String>> creatives() {
		return sort(new ArrayList<>(db.get("creative")), c -> -l(c, "updateTime"));
	}

	private static Raw article(Map<String, String> a) {
		return obj("id", i(a, "id"), "title", a.get("title"), "summary", a.get("summary"), "articleImage", "article/a" + a.get("id") + ".jpg",
				"categoryName", a.get("categoryName"), "viewCount", i(a, "viewCount"), "publishTime", l(a, "publishTime"));
	}

	private static Raw eventItem(Map<String, String> e) {
		long now = System.currentTimeMillis();
		int left = seatsLeft(e);
		boolean open = l(e, "deadLine") > now && left > 0;
		return obj("id", e.get("id"), "title", e.get("title"), "subTitle", e.get("subTitle"), "city", e.get("city"), "startTime", l(e, "startTime"),
				"endTime", l(e, "endTime"), "categoryId", i(e, "categoryId"), "summary", e.get("summary"), "seats", i(e, "seats"),
				"deadLine", l(e, "deadLine"), "thumbnail", "event/t" + e.get("id") + ".jpg", "isFree", i(e, "price") == 0, "status", open ? 1 : 0,
				"isShowVenue", true, "regCount", left, "isStart", now >= l(e, "startTime"),
				"regStatusStr", open ? "报名中" : left <= 0 ? "已额满" : "报名截止", "needfee", i(e, "price") > 0);
	}

	private static Raw creative(Map<String, String> c) {
		return obj("id", i(c, "id"), "isFree", b(c, "isFree"), "thumbImage", IMG + "creative/" + c.get("id") + ".jpg", "title", c.get("title"),
				"areaName", c.get("areaName"), "duration", c.get("duration"), "summary", c.get("summary"), "categoryName", c.get("categoryName"));
	}

	private static Raw course(Map<String, String> c) {
		return obj("Id", i(c, "Id"), "Sid", i(c, "Sid"), "IsVIP", b(c, "IsVIP"), "CourseImage", IMG + "college/c" + c.get("Id") + ".jpg",
				"Company", c.get("Company"), "Name", c.get("Name"), "Speaker", c.get("Speaker"), "CreateTime", c.get("CreateTime"),
				"Duration", c.get("Duration"), "CourseVideo", IMG + "college/c" + c.get("Id") + ".mp4", "views", i(c, "views"));
	}

	private static Map<String, String> row(String... kv) {
		Map<String, String> r = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) r.put(kv[k], kv[k + 1]);
		return r;
	}

	private static int i(Map<String, String> r, String k) {
		return Integer.parseInt(r.get(k));
	}

	private static long l(Map<String, String> r, String k) {
		return Long.parseLong(r.get(k));
	}

	private static boolean b(Map<String, String> r, String k) {
		return Boolean.parseBoolean(r.get(k));
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	// ---- JSON by hand ----

	private static final class Raw {
		final String s;

		Raw(String s) {
			this.s = s;
		}

		@Override
		public String toString() {
			return s;
		}
	}

	private static String ok(Object data) {
		return obj("success", true, "data", data).s;
	}

	private static String fail(String message) {
		return obj("success", false, "data", message).s;
	}

	private static Raw obj(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int k = 0; k < kv.length; k += 2) b.append(k == 0 ? "" : ",").append(json(kv[k])).append(':').append(json(kv[k + 1]));
		return new Raw(b.append('}').toString());
	}

	private static <T> Raw arr(List<T> items, Function<T, Object> f) {
		return new Raw(items.stream().map(x -> json(f.apply(x))).collect(Collectors.joining(",", "[", "]")));
	}

	private static Raw arr(List<Object> items) {
		return arr(items, x -> x);
	}

	private static String json(Object v) {
		if (v == null) return "null";
		if (v instanceof Raw || v instanceof Number || v instanceof Boolean) return v.toString();
		StringBuilder b = new StringBuilder("\"");
		for (char ch : v.toString().toCharArray()) {
			if (ch == '"' || ch == '\\') b.append('\\').append(ch);
			else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
			else b.append(ch);
		}
		return b.append('"').toString();
	}
}
