/*
 * Stand-in for the school-bus server the app talks to (MainService.API_BASE, "http://HOST:PORT/schoolbus/").
 * The real server is the maker's and cannot be had here; this one answers every API_* endpoint with
 * the parameters, headers and JSON fields the app uses, from its own logic and an in-memory state
 * loaded from a plain data file (stubs/server/data.json). It prints SMS texts (verify codes, new
 * passwords) to stdout instead of sending them. Campuses, sites and the buses' positions are kept in BD-09
 * map coordinates; a bus's fix is answered in GPS (WGS-84) coordinates, inverting stubs/baidu's CoordinateConverter,
 * which is on the class path with it. Start: java schoolbus.server.SchoolBusServer PORT DATAFILE
 */
package schoolbus.server;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class SchoolBusServer implements HttpHandler {

	static class Campus {
		int id;
		String name, remark, tel;
		double latitude, longitude;
		long created;
	}

	static class Route {
		int id, campusId, busId, employeeId;
		String name, remark, busName, campusName, employeeName, employeeMobile;
		long created;
	}

	static class Site {
		int id, type, routeId;
		String name, goAm, isAm, putPm;
		double latitude, longitude;
		long created;
	}

	static class Student {
		String id, code, name, no, campusId, campusName, routeName, siteName;
		int routeId, siteId, notice, noticeContent;
		String familyTel, familyWorkphone, familyMobile, familyName, mobile, email, mobileSequence;
		String status, created, del, password; // status: "0" awaiting approval, "1" active, "2" suspended
	}

	static class Notice {
		int id;
		String created, name, content, beginDate, endDate, routeId;
	}

	/** The fields of the app's Bus, plus the run state (routeId, move, next, am, wait) kept to itself. */
	static class Bus {
		String id, name, no, engineNo, registration, speed, license, purchaseDate, trailerLicense, lastDate;
		String bodyColor, nextDate, licenseColor, insuranceExpiration, originalNumber, startingMileage;
		String productionDate, mileage, rtcn, sim, remark, longitude, latitude, state, routeName, vehicleId;
		String campusId, created, time;
		int routeId, move, next, wait; // move: 0 not started, 2 running, 1 finished
		boolean am;
	}

	static class Data {
		List<Campus> campuses;
		List<Route> routes;
		List<Site> sites;
		List<Student> students;
		List<Notice> notices;
		List<Bus> buses;
		Map<String, String> android;
		List<Map<String, String>> feedback;
	}

	private static final String DATE = "yyyy/MM/dd HH:mm:ss";
	private static final double STEP = 400; // metres a bus runs between two location answers
	private static final String RUN_SPEED = "30";
	private static final Set<String> NEED_LOGIN = new HashSet<String>(Arrays.asList("student/getById",
			"student/upNotice", "student/upPassword", "student/android", "feedback/addFeedback",
			"notice/findNotice", "site/findSite", "gps/getNewlyByRouteId"));

	private final Gson gson = new GsonBuilder().setDateFormat(DATE).disableHtmlEscaping().create();
	private final Random random = new Random();
	private final Map<String, String> tokens = new HashMap<String, String>(); // tokenId -> student id
	private final Map<String, String> codes = new HashMap<String, String>(); // mobile -> last verify code
	private final Set<String> verified = new HashSet<String>();
	private final Data d;
	private final HttpServer server;
	private int gpsId;

	public static void main(String[] args) {
		SchoolBusServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088,
				args.length > 1 ? args[1] : "stubs/server/data.json");
		System.out.println("listening on http://127.0.0.1:" + s.port() + "/schoolbus/");
	}

	public static SchoolBusServer start(int port, String dataFile) {
		try {
			return new SchoolBusServer(port, dataFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private SchoolBusServer(int port, String dataFile) throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			d = gson.fromJson(in, Data.class);
		}
		if (d.feedback == null)
			d.feedback = new ArrayList<Map<String, String>>();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/schoolbus/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last code made for the mobile, as the SMS would show it; null if none. */
	public synchronized String verifyCode(String mobile) {
		return codes.get(mobile);
	}

	/** The device id that the registration of the mobile sent. */
	public synchronized String mobileSequence(String mobile) {
		return byMobile(mobile).mobileSequence;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		JsonObject r;
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/schoolbus/(api/student/)?", "");
			String token = ex.getRequestHeaders().getFirst("tokenId");
			Student me = token == null ? null : byId(tokens.get(token));
			if (token != null && !token.isEmpty() && me == null || NEED_LOGIN.contains(path) && me == null)
				r = fail(1002, "登录已过期，请重新登录!");
			else
				r = answer(path, params(ex), me);
		} catch (RuntimeException e) {
			r = fail(400, "参数错误: " + e.getMessage());
		}
		byte[] b = gson.toJson(r).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private JsonObject answer(String path, Map<String, String> q, Student me) {
		String m = q.get("mobile");
		Student s;
		JsonObject r;
		switch (path) {
		case "student/countByMobile":
			if (empty(m))
				return fail(400, "请输入手机号!");
			r = ok("");
			r.addProperty("isStudent", byMobile(m) != null);
			return r;
		case "student/addVerifyCode":
			if (empty(m))
				return fail(400, "请输入手机号!");
			codes.put(m, String.valueOf(100000 + random.nextInt(900000)));
			verified.remove(m);
			System.out.println("SMS to " + m + ": 您的验证码是 " + codes.get(m));
			return ok("验证码已发送");
		case "student/verifyCode":
			if (codes.get(m) == null)
				return fail(1010, "请先获取验证码!");
			if (!codes.get(m).equals(q.get("password")))
				return fail(1011, "验证码错误!");
			verified.add(m);
			return ok("验证成功");
		case "student/retrievePassword":
			if ((s = byMobile(m)) == null)
				return fail(1023, "该手机号未注册!");
			if (!verified.remove(m))
				return fail(1012, "请先验证手机号!");
			s.password = String.valueOf(100000 + random.nextInt(900000));
			System.out.println("SMS to " + m + ": 您的新密码是 " + s.password);
			return ok("新密码已发送到您的手机，请查收");
		case "student/login":
			s = byMobile(m);
			if (s == null || empty(q.get("password")) || !q.get("password").equals(s.password))
				return fail(1001, "手机号或密码错误!");
			if ("2".equals(s.status))
				return fail(1003, "用户暂停使用!");
			if ("0".equals(s.status))
				return fail(1004, "账号正在审批中，请等待审批!");
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, s.id);
			r = ok("登录成功");
			r.addProperty("tokenId", token);
			r.add("student", user(s));
			return r;
		case "student/getById":
			if ((s = who(q.get("id"), me)) == null)
				return fail(1020, "用户不存在!");
			if ("2".equals(s.status))
				return fail(1003, "用户暂停使用!");
			r = ok("");
			r.add("data", user(s));
			return r;
		case "student/addStudent":
			Site site = site(q.get("siteId"));
			if (empty(m) || empty(q.get("password")) || empty(q.get("name")))
				return fail(400, "手机号、密码和学生姓名不能为空!");
			if (site == null)
				return fail(400, "请选择站点!");
			if (byMobile(m) != null)
				return fail(1005, "该手机号码已存在！");
			s = new Student();
			int id = 0;
			for (Student o : d.students)
				id = Math.max(id, Integer.parseInt(o.id));
			s.id = String.valueOf(id + 1);
			s.mobile = s.familyMobile = m;
			s.password = q.get("password");
			s.name = q.get("name");
			s.email = q.get("email");
			s.mobileSequence = q.get("mobileSequence");
			s.routeId = site.routeId;
			s.siteId = site.id;
			s.campusId = String.valueOf(route(site.routeId).campusId);
			s.status = "0";
			s.del = "0";
			s.noticeContent = 1;
			s.created = now();
			d.students.add(s);
			System.out.println("registered " + m + " (" + s.name + "), awaiting approval");
			return ok("已注册成功，请等待审批");
		case "student/upStudent":
			if ((s = empty(m) ? who(q.get("id"), me) : byMobile(m)) == null)
				return fail(1020, "用户不存在!");
			if ((site = site(q.get("siteId"))) == null || q.containsKey("routeId")
					&& Integer.parseInt(q.get("routeId")) != site.routeId)
				return fail(400, "站点不属于该线路!");
			s.routeId = site.routeId;
			s.siteId = site.id;
			s.campusId = String.valueOf(route(site.routeId).campusId);
			return ok("站点修改成功");
		case "student/upPassword":
			if ((s = who(q.get("id"), me)) == null)
				return fail(1020, "用户不存在!");
			if (empty(q.get("password")))
				return fail(400, "请输入新密码!");
			if (!s.password.equals(q.get("oldPassword")))
				return fail(1006, "原密码错误!");
			s.password = q.get("password");
			return ok("密码修改成功");
		case "student/upNotice":
			if ((s = who(q.get("id"), me)) == null)
				return fail(1020, "用户不存在!");
			int notice = Integer.parseInt(q.get("notice")), content = Integer.parseInt(q.get("noticeContent"));
			if (notice < 0 || notice > 2 || content < 1)
				return fail(400, "通知设置错误!");
			s.notice = notice;
			s.noticeContent = content;
			return ok("修改通知成功");
		case "feedback/addFeedback":
			if (empty(q.get("remark")))
				return fail(400, "请输入反馈内容!");
			Map<String, String> f = new LinkedHashMap<String, String>();
			f.put("studentId", q.containsKey("studentId") ? q.get("studentId") : me.id);
			f.put("remark", q.get("remark"));
			f.put("created", now());
			d.feedback.add(f);
			System.out.println("feedback from " + f.get("studentId") + ": " + f.get("remark"));
			return ok("反馈成功");
		case "student/android":
			r = ok("");
			r.add("data", gson.toJsonTree(d.android));
			return r;
		case "campus/findCampuss":
			return page(d.campuses, q);
		case "route/findRoute":
			List<Route> routes = new ArrayList<Route>();
			for (Route o : d.routes) {
				if (String.valueOf(o.campusId).equals(q.get("campusId"))) {
					o.campusName = campus(o.campusId).name;
					o.busName = bus(o.id) == null ? "" : bus(o.id).name;
					routes.add(o);
				}
			}
			return page(routes, q);
		case "site/findSite":
		case "site/findSiteDetail":
			int routeId = Integer.parseInt(q.get("routeId"));
			boolean am = bus(routeId) == null || bus(routeId).am;
			if (path.equals("site/findSite"))
				return page(run(routeId, am), q);
			List<Site> sites = new ArrayList<Site>();
			for (Site o : d.sites) {
				if (o.routeId == routeId) {
					o.isAm = am ? "0" : "1";
					sites.add(o);
				}
			}
			return page(sites, q);
		case "notice/findNotice":
			List<Notice> notices = new ArrayList<Notice>();
			String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
			for (Notice o : d.notices)
				if (o.routeId.equals(q.get("routeId")) && o.beginDate.compareTo(today) <= 0
						&& o.endDate.compareTo(today) >= 0)
					notices.add(o);
			Collections.sort(notices, new Comparator<Notice>() {
				public int compare(Notice a, Notice b) {
					return b.created.compareTo(a.created);
				}
			});
			return page(notices, q);
		case "gps/getNewlyByRouteId":
			return location(Integer.parseInt(q.get("routeId")));
		default:
			return fail(404, "接口不存在: " + path);
		}
	}

	/**
	 * Answers the bus with its GPS fix (WGS-84) and the run's next site: the one it heads for while running, the first
	 * before the run starts, the last once it has ended. Then runs the bus a step on.
	 */
	private JsonObject location(int routeId) {
		Bus b = bus(routeId);
		if (b == null)
			return fail(1030, "该线路未分配校车!");
		List<Site> run = run(routeId, b.am);
		double lat = Double.parseDouble(b.latitude), lng = Double.parseDouble(b.longitude);
		Site near = null;
		for (Site s : run)
			if (near == null || dist(lat, lng, s.latitude, s.longitude) < dist(lat, lng, near.latitude, near.longitude))
				near = s;
		long now = System.currentTimeMillis();
		b.time = now();
		LatLng fix = gps(lat, lng);
		JsonObject gps = new JsonObject();
		gps.addProperty("id", String.valueOf(++gpsId));
		gps.addProperty("no", b.no);
		Site t = run.isEmpty() ? null : run.get(Math.min(b.next, run.size() - 1));
		gps.addProperty("course", t == null || b.move != 2 ? "0" : String.valueOf(Math.round((Math.toDegrees(Math.atan2((t.longitude - lng)
				* Math.cos(Math.toRadians(lat)), t.latitude - lat)) + 360) % 360)));
		gps.addProperty("psoition", near == null ? "" : near.name);
		gps.addProperty("alarm", "0");
		gps.addProperty("speed", b.speed);
		gps.addProperty("longitude", String.format(Locale.ROOT, "%.6f", fix.longitude));
		gps.addProperty("latitude", String.format(Locale.ROOT, "%.6f", fix.latitude));
		gps.addProperty("created", now);
		gps.addProperty("remark", "");
		gps.addProperty("terminalId", b.rtcn);
		JsonObject r = ok("");
		r.add("gps", gps);
		JsonObject bus = gson.toJsonTree(b).getAsJsonObject();
		for (String k : new String[] { "routeId", "move", "next", "wait", "am" })
			bus.remove(k);
		bus.add("longitude", gps.get("longitude"));
		bus.add("latitude", gps.get("latitude"));
		r.add("bus", bus);
		r.addProperty("siteId", t == null ? "" : String.valueOf(t.id));
		r.addProperty("move", b.move);
		advance(b, run);
		return r;
	}

	private void advance(Bus b, List<Site> run) {
		if (run.isEmpty())
			return;
		if (b.move == 0) {
			b.move = 2;
			b.next = 1;
			b.speed = RUN_SPEED;
		} else if (b.move == 2) {
			Site t = run.get(Math.min(b.next, run.size() - 1));
			double lat = Double.parseDouble(b.latitude), lng = Double.parseDouble(b.longitude);
			double left = dist(lat, lng, t.latitude, t.longitude), step = Math.min(STEP, left);
			double f = left == 0 ? 1 : step / left;
			b.latitude = String.format(Locale.ROOT, "%.6f", lat + (t.latitude - lat) * f);
			b.longitude = String.format(Locale.ROOT, "%.6f", lng + (t.longitude - lng) * f);
			b.mileage = String.format(Locale.ROOT, "%.1f", Double.parseDouble(b.mileage) + step / 1000);
			if (f >= 1 && ++b.next >= run.size()) {
				b.move = 1;
				b.speed = "0";
			}
		} else if (++b.wait >= 3) { // finished: after a while the other run (morning / afternoon) starts
			b.wait = 0;
			b.am = !b.am;
			b.move = 0;
			b.next = 0;
			run = run(b.routeId, b.am);
			if (!run.isEmpty()) {
				b.latitude = String.format(Locale.ROOT, "%.6f", run.get(0).latitude);
				b.longitude = String.format(Locale.ROOT, "%.6f", run.get(0).longitude);
			}
		}
	}

	/** The GPS (WGS-84) fix that stubs/baidu's CoordinateConverter turns into the given BD-09 point, found by iteration. */
	private static LatLng gps(double lat, double lng) {
		LatLng fix = new LatLng(lat, lng);
		for (int i = 0; i < 10; i++) {
			LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(fix).convert();
			fix = new LatLng(fix.latitude + lat - bd.latitude, fix.longitude + lng - bd.longitude);
		}
		return fix;
	}

	/** The route's sites of the morning (by goAm) or afternoon (by putPm) run, in running order. */
	private List<Site> run(int routeId, final boolean am) {
		List<Site> run = new ArrayList<Site>();
		for (Site s : d.sites) {
			if (s.routeId == routeId && !empty(am ? s.goAm : s.putPm)) {
				s.isAm = am ? "0" : "1";
				run.add(s);
			}
		}
		Collections.sort(run, new Comparator<Site>() {
			public int compare(Site a, Site b) {
				return am ? a.goAm.compareTo(b.goAm) : a.putPm.compareTo(b.putPm);
			}
		});
		return run;
	}

	private JsonObject user(Student s) {
		s.campusName = campus(Integer.parseInt(s.campusId)).name;
		s.routeName = route(s.routeId).name;
		s.siteName = site(String.valueOf(s.siteId)).name;
		JsonObject o = gson.toJsonTree(s).getAsJsonObject();
		o.remove("password");
		return o;
	}

	private JsonObject page(List<?> all, Map<String, String> q) {
		long size = q.containsKey("pageSize") ? Long.parseLong(q.get("pageSize")) : all.size();
		long from = Math.min(all.size(), (q.containsKey("pageIndex") ? Long.parseLong(q.get("pageIndex")) : 0) * size);
		JsonObject r = ok("");
		r.addProperty("total", all.size());
		r.add("data", gson.toJsonTree(all.subList((int) from, (int) Math.min(all.size(), from + size))));
		return r;
	}

	private Student who(String id, Student me) {
		return empty(id) ? me : byId(id);
	}

	private Student byId(String id) {
		for (Student s : d.students)
			if (s.id.equals(id))
				return s;
		return null;
	}

	private Student byMobile(String mobile) {
		for (Student s : d.students)
			if (s.mobile.equals(mobile))
				return s;
		return null;
	}

	private Campus campus(int id) {
		for (Campus c : d.campuses)
			if (c.id == id)
				return c;
		return null;
	}

	private Route route(int id) {
		for (Route r : d.routes)
			if (r.id == id)
				return r;
		return null;
	}

	private Site site(String id) {
		for (Site s : d.sites)
			if (String.valueOf(s.id).equals(id))
				return s;
		return null;
	}

	private Bus bus(int routeId) {
		for (Bus b : d.buses)
			if (b.routeId == routeId)
				return b;
		return null;
	}

	/** Query and form (or JSON) body parameters, decoded as UTF-8. */
	private Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		try (InputStream in = ex.getRequestBody()) {
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
		}
		String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.contains("json") && body.startsWith("{")) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
				q.put(e.getKey(), e.getValue().getAsString());
		} else {
			decode(body, q);
		}
		decode(ex.getRequestURI().getRawQuery(), q);
		return q;
	}

	private static void decode(String s, Map<String, String> q) throws IOException {
		if (s == null || s.isEmpty())
			return;
		for (String p : s.split("&")) {
			int i = p.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? p : p.substring(0, i), "UTF-8");
			if (!k.isEmpty())
				q.put(k, i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), "UTF-8"));
		}
	}

	private static double dist(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String now() {
		return new SimpleDateFormat(DATE).format(new Date());
	}

	private static JsonObject ok(String message) {
		return fail(200, message);
	}

	private static JsonObject fail(int code, String message) {
		JsonObject r = new JsonObject();
		r.addProperty("code", code);
		r.addProperty("message", message);
		return r;
	}
}
