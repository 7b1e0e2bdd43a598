// Stand-in for the app's servers (API, score, version, the SMS page, IM file upload): JDK HTTP on ports 80 and 8282,
// and HTTPS on 443 for the account API (usertmp.php), with the key pair in -Dstub.keystore (made by stubs/start.sh).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public class StubServer {
	static final String API = "http://newhouse.homeapp.example", SCORE = "http://score.m.homeapp.example",
			IM = "http://im.example:8282";
	static final Object LOCK = new Object();
	static final Random RND = new Random();
	static Map<String, Object> data;
	static final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
	static final Map<String, String> passwords = new HashMap<>();
	static final Map<String, String[]> codes = new HashMap<>();
	static final List<Map<String, Object>> customers = new ArrayList<>();
	static final Map<String, List<String>> bindings = new HashMap<>();
	static final List<Map<String, Object>> bespeaks = new ArrayList<>();
	static final Map<String, Set<String>> hidden = new HashMap<>();
	static final List<Map<String, Object>> records = new ArrayList<>();
	static final Map<String, Map<String, Object>> consultants = new HashMap<>();
	static final Map<String, String> inviteCodes = new HashMap<>(), invitedBy = new HashMap<>();
	static final Map<String, Long> seenActivity = new HashMap<>();
	static final Map<String, Map<String, String>> approvals = new HashMap<>();
	static final List<Map<String, Object>> opinions = new ArrayList<>();
	static final Map<String, byte[]> files = new HashMap<>();
	static final int TLS_PORT = Integer.getInteger("stub.tls.port", 443);
	static int seq = 1000;

	record Upload(String name, byte[] bytes) {}

	record Raw(int code, String type, byte[] body) {}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		String file = args.length > 0 ? args[0] : Files.exists(Path.of("stubs/data.json")) ? "stubs/data.json" : "data.json";
		data = (Map<String, Object>) new Json(Files.readString(Path.of(file))).val();
		for (Object o : list(data, "reservations"))
			addBespeak(strings((Map<String, Object>) o));
		for (int port : new int[] { Integer.getInteger("stub.port", 80), Integer.getInteger("stub.im.port", 8282), TLS_PORT }) {
			HttpServer s = port == TLS_PORT ? https(port) : HttpServer.create(new InetSocketAddress(port), 50);
			s.createContext("/", StubServer::handle);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
			System.out.println("stub server listening on port " + port);
		}
	}

	static HttpServer https(int port) throws Exception {
		char[] pass = System.getProperty("stub.keypass", "stubpass").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Path.of(System.getProperty("stub.keystore", "/tmp/slb-stubs/stub.p12")))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress(port), 50);
		s.setHttpsConfigurator(new HttpsConfigurator(tls));
		return s;
	}

	static void handle(HttpExchange x) throws IOException {
		Raw r;
		try {
			Map<String, String> p = new LinkedHashMap<>();
			Map<String, Upload> up = new HashMap<>();
			form(x.getRequestURI().getRawQuery(), p);
			byte[] body = x.getRequestBody().readAllBytes();
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/"))
				multipart(body, ct, p, up);
			else if (ct != null && ct.contains("urlencoded"))
				form(new String(body, StandardCharsets.UTF_8), p);
			Object out;
			synchronized (LOCK) {
				out = route(x.getLocalAddress().getPort(), x.getRequestURI().getPath(), p, up);
			}
			r = out instanceof Raw ? (Raw) out : out instanceof String ? text(200, (String) out)
					: new Raw(200, "application/json; charset=utf-8", json(out).getBytes(StandardCharsets.UTF_8));
			System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " " + p.keySet() + " -> "
					+ (r.type.startsWith("application/json") ? new String(r.body, StandardCharsets.UTF_8) : r.code + " " + r.type));
		} catch (Exception e) {
			e.printStackTrace();
			r = text(500, String.valueOf(e));
		}
		x.getResponseHeaders().set("Content-Type", r.type);
		x.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		x.getResponseBody().write(r.body);
		x.close();
	}

	static Object route(int port, String path, Map<String, String> p, Map<String, Upload> up) throws IOException {
		if (port == Integer.getInteger("stub.im.port", 8282)) {
			if (path.equals("/im-server/file_api.do")) {
				Upload u = up.get("file");
				return u == null ? text(400, "no file part") : obj("url", IM + "/im-server/files/" + store(u));
			}
			return path.startsWith("/im-server/files/") ? file(path.substring(17)) : text(404, "not found");
		}
		if (path.equals("/") || path.equals("/api/advisor/usertmp.php") && port == TLS_PORT) // passwords only over TLS
			return api(s(p, "method"), p, up);
		if (path.equals("/index.php"))
			return score(p);
		if (path.equals("/ver.php")) {
			Object v = ((Map<String, Object>) data.get("versions")).get(s(p, "app"));
			return v == null ? obj() : v;
		}
		if (path.startsWith("/files/"))
			return file(path.substring(7));
		if (path.startsWith("/img/"))
			return image(path);
		if (path.startsWith("/qr/"))
			return png(qr(path.substring(4).replace(".png", "")));
		if (path.equals("/sms"))
			return sms(s(p, "phone"));
		if (path.equals("/bespeak/add"))
			return addBespeak(p);
		if (path.equals("/record/add")) { // a score record of a type made some days ago, which no app call can do
			Object v = ((Map<String, Object>) data.get("scoreTypes")).get(s(p, "type"));
			if (v == null)
				return text(400, "no such score type");
			addRecord(s(p, "phone"), p, ((Number) v).longValue(), now() - 86400 * num(p.get("days"), 0));
			return text(200, "ok");
		}
		if (path.equals("/approve")) { // the reviewer's side: approval state (and level) of an account
			Map<String, Object> u = byAccount(s(p, "phone"));
			if (u == null)
				return text(404, "no such account");
			u.put("u_autostatus", num(p.get("status"), 1));
			if (p.containsKey("level"))
				u.put("u_level", num(p.get("level"), 1));
			return view(u);
		}
		if (path.equals("/approvals")) { // the pictures user.authentication received, by type
			Map<String, Object> u = byAccount(s(p, "phone"));
			return u == null ? text(404, "no such account") : approvals.getOrDefault(u.get("u_id"), Map.of());
		}
		if (path.equals("/opinions")) {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> o : opinions)
				if (o.get("phone").equals(s(p, "phone")))
					l.add(o);
			return l;
		}
		if (path.equals("/ver/set")) {
			Map<String, Object> v = (Map<String, Object>) ((Map<String, Object>) data.get("versions"))
					.computeIfAbsent(p.getOrDefault("app", "fgj"), k -> new LinkedHashMap<>());
			for (String k : new String[] { "version", "desc", "url" })
				if (p.containsKey(k))
					v.put(k, p.get(k));
			return v;
		}
		return text(404, "not found: " + path);
	}

	// newhouse.homeapp.example/api/advisor/usertmp.php and mtapi.homeapp.example
	static Object api(String m, Map<String, String> p, Map<String, Upload> up) {
		Map<String, Object> u = users.get(s(p, "uid"));
		switch (m) {
		case "user.getAutoCode": {
			String ph = s(p, "phone");
			if (!ph.matches("1\\d{10}"))
				return res(0, "手机号码格式不正确", null);
			codes.put(ph, new String[] { String.format("%06d", RND.nextInt(1000000)), "" + System.currentTimeMillis() });
			return res(1, "验证码已发送，请注意查收", null);
		}
		case "user.register": {
			String ph = s(p, "phone"), name = s(p, "truename").trim(), pw = s(p, "password");
			if (name.isEmpty() || pw.isEmpty() || !ph.matches("1\\d{10}"))
				return res(0, "请填写完整的注册信息", null);
			if (!codeOk(ph, s(p, "autocode")))
				return res(0, "验证码错误或已过期", null);
			if (byAccount(ph) != null)
				return res(0, "该手机号已注册", null);
			codes.remove(ph);
			String id = "" + ++seq, city = cityName(s(p, "city")).isEmpty() ? (String) ((Map<String, Object>) list(data, "cities").get(0)).get("key") : s(p, "city");
			u = obj("u_id", id, "u_account", ph, "u_headimg", "", "u_truename", name, "u_telephone", ph, "u_email", "",
					"u_city", city, "u_sex", "", "u_corp", "", "u_house", "", "u_activated", "1", "u_tel400", data.get("tel400"),
					"u_houseid", "", "u_type", 0, "u_level", 1, "u_autostatus", 0);
			users.put(id, u);
			passwords.put(id, pw);
			return res(1, "注册成功", view(u));
		}
		case "user.login": {
			u = byAccount(s(p, "username"));
			if (u == null || !s(p, "password").equals(passwords.get(u.get("u_id"))))
				return res(0, "用户名或密码错误", null);
			return res(1, "登录成功", view(u));
		}
		case "user.resetPassword": {
			u = byAccount(s(p, "phone"));
			if (u == null)
				return res(0, "该手机号尚未注册", null);
			if (!codeOk(s(p, "phone"), s(p, "autocode")))
				return res(0, "验证码错误或已过期", null);
			if (s(p, "newpassword").isEmpty())
				return res(0, "请填写新密码", null);
			codes.remove(s(p, "phone"));
			passwords.put((String) u.get("u_id"), s(p, "newpassword"));
			return res(1, "密码已重置，请用新密码登录", null);
		}
		case "user.city": {
			List<Object> l = new ArrayList<>();
			for (Object c : list(data, "cities"))
				l.add(obj("name", ((Map<String, Object>) c).get("name"), "key", ((Map<String, Object>) c).get("key")));
			return res(1, "", l);
		}
		case "user.coordConverttoCity": {
			double lat = Double.parseDouble(s(p, "lat")), lng = Double.parseDouble(s(p, "lng")), best = Double.MAX_VALUE;
			String name = null;
			for (Object o : list(data, "cities")) {
				Map<String, Object> c = (Map<String, Object>) o;
				double dy = lat - ((Number) c.get("lat")).doubleValue(),
						dx = (lng - ((Number) c.get("lng")).doubleValue()) * Math.cos(Math.toRadians(lat));
				if (dx * dx + dy * dy < best) {
					best = dx * dx + dy * dy;
					name = (String) c.get("name");
				}
			}
			return res(1, "", name);
		}
		case "house.getLegendHOuseList": {
			List<Object> l = new ArrayList<>();
			for (Object b : list(data, "buildings"))
				if (((String) ((Map<String, Object>) b).get("h_name")).contains(s(p, "keyword").trim()))
					l.add(b);
			return res(1, "", page(l, p));
		}
		case "customer.getConfig":
			return res(1, "", data.get("config"));
		case "user.commitOpinion":
			if (s(p, "content").trim().isEmpty())
				return res(0, "反馈内容不能为空", null);
			opinions.add(obj("content", s(p, "content"), "phone", s(p, "phone"), "time", now()));
			return res(1, "提交成功，感谢您的反馈", null);
		}
		if (m.startsWith("user.") || m.startsWith("house.") || m.startsWith("customer.")) {
			if (u == null)
				return res(0, "用户不存在", null);
		} else
			return res(0, "未知方法: " + m, null);
		switch (m) {
		case "user.getUserinfo":
			return res(1, "", view(u));
		case "user.updateUserInfo":
			if (!s(p, "truename").trim().isEmpty())
				u.put("u_truename", s(p, "truename").trim());
			if (p.containsKey("corp"))
				u.put("u_corp", s(p, "corp"));
			if (up.containsKey("heading"))
				u.put("u_headimg", API + "/files/" + store(up.get("heading")));
			return res(1, "资料修改成功", null);
		case "user.updatePassword":
			if (!s(p, "old").equals(passwords.get(u.get("u_id"))))
				return res(0, "原密码错误", null);
			if (s(p, "new").isEmpty())
				return res(0, "请填写新密码", null);
			passwords.put((String) u.get("u_id"), s(p, "new"));
			return res(1, "密码修改成功", null);
		case "user.authentication":
			if (!s(p, "type").matches("[123]"))
				return res(0, "证件类型不正确", null);
			if (!up.containsKey("img"))
				return res(0, "请上传证件照片", null);
			approvals.computeIfAbsent((String) u.get("u_id"), k -> new HashMap<>()).put(s(p, "type"), API + "/files/" + store(up.get("img")));
			u.put("u_autostatus", 2);
			return res(1, "已提交，请等待审核", null);
		case "house.bindingHouse":
			Map<String, Object> b = bind(u, s(p, "h_id"));
			return b == null ? res(0, "楼盘不存在", null) : res(1, "已绑定" + b.get("h_name"), null);
		case "house.getBindingHouseList": {
			List<Object> l = new ArrayList<>();
			for (String id : bindings.getOrDefault(u.get("u_id"), List.of()))
				l.add(building(id, null));
			return res(1, "", page(l, p));
		}
		case "house.getHouseDetail":
			b = building(s(p, "h_id").split(",")[0], null);
			return b == null ? res(0, "楼盘不存在", null) : res(1, "", b);
		case "customer.getCustomerList": {
			List<Object> l = new ArrayList<>();
			String kw = s(p, "keyword").trim();
			for (int i = customers.size() - 1; i >= 0; i--) {
				Map<String, Object> c = customers.get(i);
				if (c.get("uid").equals(u.get("u_id")) && (((String) c.get("c_name")).contains(kw) || ((String) c.get("c_phone")).contains(kw)))
					l.add(c);
			}
			return res(1, "", page(l, p));
		}
		case "customer.getCustomerDetail": {
			Map<String, Object> c = customer(u, s(p, "c_id"));
			return c == null ? res(0, "客户不存在", obj()) : res(1, "", c);
		}
		case "customer.addCustomer": {
			String name = s(p, "c_name").trim(), ph = s(p, "c_phone").trim();
			if (name.isEmpty() || ph.isEmpty())
				return res(0, "请填写客户姓名和电话", null);
			Map<String, Object> c = p.containsKey("c_id") ? customer(u, s(p, "c_id")) : null;
			if (p.containsKey("c_id") && c == null)
				return res(0, "客户不存在", null);
			if (c == null)
				c = newCustomer(u, 1);
			c.put("c_name", name);
			c.put("c_phone", ph);
			for (String[] k : new String[][] { { "Dist", "config_dist" }, { "Type", "config_type" }, { "Room", "config_room" } }) {
				String v = s(p, "c_intention" + k[0] + "Id"), n = v;
				for (Object o : list((Map<String, Object>) data.get("config"), k[1]))
					if (v.equals(((Map<String, Object>) o).get("id")) || v.equals(((Map<String, Object>) o).get("name"))) {
						v = (String) ((Map<String, Object>) o).get("id");
						n = (String) ((Map<String, Object>) o).get("name");
					}
				c.put("c_intention" + k[0] + "Id", v);
				c.put("c_intention" + k[0], n);
			}
			for (String k : new String[] { "c_intentionPrice", "c_intentionArea", "c_remark" })
				c.put(k, s(p, k));
			return res(1, p.containsKey("c_id") ? "客户信息已修改" : "客户添加成功", null);
		}
		case "customer.bespeak": {
			List<Object> l = new ArrayList<>();
			for (int i = bespeaks.size() - 1; i >= 0; i--)
				if (!hidden.getOrDefault(u.get("u_id"), Set.of()).contains(bespeaks.get(i).get("pb_id")))
					l.add(bespeaks.get(i));
			return res(1, "", l);
		}
		case "customer.grabbespeak": {
			Map<String, Object> r = bespeak(s(p, "pb_id"));
			if (r == null)
				return res(0, "预约不存在", null);
			if (r.get("pb_status").equals(u.get("u_id")))
				return res(1, "您已抢到该预约", null);
			if (!r.get("pb_status").equals("0"))
				return res(0, "手慢了，该预约已被其他顾问抢走", null);
			r.put("pb_status", u.get("u_id"));
			r.put("updated_time", now());
			return res(1, "抢单成功", null);
		}
		case "customer.addcumbespeak": {
			Map<String, Object> r = bespeak(s(p, "pb_id"));
			if (r == null || !r.get("pb_status").equals(u.get("u_id")))
				return res(0, "只能添加您抢到的预约", null);
			if (!r.get("is_customer").equals(0))
				return res(0, "该预约已是您的客户", null);
			Map<String, Object> c = newCustomer(u, 2);
			c.put("c_name", r.get("pb_name"));
			c.put("c_phone", r.get("pb_phone"));
			r.put("is_customer", 1);
			r.put("updated_time", now());
			return res(1, "已添加到客户管理", null);
		}
		case "customer.delbespeak":
			for (String id : s(p, "bespeakids").split(","))
				if (bespeak(id.trim()) != null)
					hidden.computeIfAbsent((String) u.get("u_id"), k -> new HashSet<>()).add(id.trim());
			return res(1, "删除成功", null);
		}
		return res(0, "未知方法: " + m, null);
	}

	// score.m.homeapp.example/index.php: c=operator (score), c=invite, c=mark (activities)
	static Object score(Map<String, String> p) {
		String m = s(p, "method"), ph = s(p, "phone"), c = s(p, "c");
		if (!md5("SIGN_SALTmethod=" + m + "&channel=1&phone=" + p.get("phone") + "&time=" + s(p, "time")).equals(s(p, "secret")))
			return res(-1, "签名错误", null);
		if (Math.abs(now() - num(p.get("time"), 0)) > ((Number) data.get("timeSkew")).longValue())
			return res(-2, "您的系统时间不对", null);
		switch (c + "." + m) {
		case "operator.index": {
			Object sc = ((Map<String, Object>) data.get("scoreTypes")).get(s(p, "type"));
			if (sc == null)
				return res(0, "未知的积分类型", null);
			for (Map<String, Object> r : records)
				if (!s(p, "extendid").isEmpty() && r.get("phone").equals(ph) && r.get("score_type").equals(num(p.get("type"), 0))
						&& r.get("extendid").equals(s(p, "extendid")))
					return res(6, "已经加过分了", null);
			long v = ((Number) sc).longValue();
			addRecord(ph, p, v, now());
			return res(1, (v < 0 ? "积分" : "积分+") + v, null);
		}
		case "operator.query": {
			long[] t = totals(ph, 0);
			Map<String, Object> d = obj("addscore", t[0], "reducescore", t[1], "phone", ph);
			d.putAll(profile(ph));
			return res(1, "", d);
		}
		case "operator.queryRecord": {
			List<Object> l = new ArrayList<>();
			for (int i = records.size() - 1; i >= 0; i--)
				if (records.get(i).get("phone").equals(ph)) {
					Map<String, Object> r = new LinkedHashMap<>(records.get(i));
					r.putAll(profile(ph));
					l.add(r);
				}
			l.sort(Comparator.comparingLong(r -> -(Long) ((Map<String, Object>) r).get("record_time")));
			return res(1, "", page(l, p));
		}
		case "operator.getWeekRank":
		case "operator.getDayRank": {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			long since = m.equals("getWeekRank") ? now() - 7 * 86400 : cal.getTimeInMillis() / 1000;
			List<Map<String, Object>> l = new ArrayList<>();
			for (String who : new LinkedHashSet<>(records.stream().map(r -> (String) r.get("phone")).toList())) {
				Map<String, Object> pr = profile(who);
				long[] t = totals(who, since);
				if (t[2] == 0 || !s(p, "building_id").isEmpty() && !s(p, "building_id").equals(pr.get("building_id")))
					continue;
				Map<String, Object> row = obj("score", "" + (t[0] - t[1]), "addscore", "" + t[0], "reducescore", "" + t[1],
						"lastupdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t[2] * 1000)));
				row.putAll(pr);
				l.add(row);
			}
			l.sort(Comparator.comparingLong((Map<String, Object> r) -> -Long.parseLong((String) r.get("score")))
					.thenComparing(r -> (String) r.get("lastupdate")));
			for (int i = 0; i < l.size(); i++)
				l.get(i).put("px", "" + (i + 1));
			return res(1, "", page(l, p));
		}
		case "operator.user":
			consultants.put(ph, obj("phone_name", s(p, "name"), "avatar", s(p, "avatar"), "building_name", s(p, "building_name"),
					"building_id", s(p, "building_id"), "status", s(p, "status")));
			return res(1, "", null);
		case "invite.getInviteDetail": {
			if (ph.isEmpty())
				return res(0, "缺少手机号", null);
			String code = inviteCode(ph);
			long n = invitedBy.values().stream().filter(code::equals).count();
			return res(1, "", obj("code", code, "num", "" + n, "code_image", SCORE + "/qr/" + code + ".png",
					"title", String.format((String) data.get("inviteTitle"), code)));
		}
		case "invite.saveInviteRecord": {
			String code = s(p, "code").trim().toUpperCase();
			if (code.isEmpty())
				return res(0, "请输入好友的邀请码", null);
			if (invitedBy.containsKey(ph))
				return res(2, "您已经提交过邀请码了", null);
			if (!inviteCodes.containsValue(code))
				return res(0, "邀请码不存在", null);
			if (code.equals(inviteCodes.get(ph)))
				return res(0, "不能提交自己的邀请码", null);
			invitedBy.put(ph, code);
			return res(1, "提交成功", null);
		}
		case "mark.index": {
			long top = 0;
			for (Object a : list(data, "activities"))
				top = Math.max(top, ((Number) ((Map<String, Object>) a).get("id")).longValue());
			seenActivity.put(ph, top);
			return res(1, "", list(data, "activities"));
		}
		case "mark.checknew":
			for (Object a : list(data, "activities"))
				if (((Number) ((Map<String, Object>) a).get("id")).longValue() > seenActivity.getOrDefault(ph, 0L))
					return res(1, "", "1");
			return res(1, "", "0");
		}
		return res(0, "未知方法: " + c + "." + m, null);
	}

	// name, phone, sex (0 woman, 1 man), pid (building), days (visit date from today), status ("0" or the grabbing u_id), ago (minutes since last change, may be fractional)
	static Map<String, Object> addBespeak(Map<String, String> p) {
		long t = now() - Math.round(60 * Double.parseDouble(p.getOrDefault("ago", "0")));
		Map<String, Object> r = obj("pb_id", "" + ++seq, "pb_status", p.getOrDefault("status", "0"), "pb_pid", s(p, "pid"),
				"pb_listid", "" + seq, "pb_name", s(p, "name"), "pb_phone", s(p, "phone"), "pb_info", now() + 86400 * num(p.get("days"), 1),
				"create_time", t, "updated_time", t, "pb_sex", num(p.get("sex"), 0), "is_customer", 0);
		bespeaks.add(r);
		return r;
	}

	static Map<String, Object> bespeak(String id) {
		for (Map<String, Object> r : bespeaks)
			if (r.get("pb_id").equals(id))
				return r;
		return null;
	}

	static Map<String, Object> newCustomer(Map<String, Object> u, int type) {
		Map<String, Object> c = obj("c_id", "" + ++seq, "uid", u.get("u_id"), "c_type", type, "c_name", "", "c_phone", "", "c_status", "0",
				"c_addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "refreshcount", 0);
		for (String k : new String[] { "Dist", "Type", "Room" }) {
			c.put("c_intention" + k, "");
			c.put("c_intention" + k + "Id", "");
		}
		for (String k : new String[] { "c_intentionPrice", "c_intentionArea", "c_remark" })
			c.put(k, "");
		customers.add(c);
		return c;
	}

	static Map<String, Object> customer(Map<String, Object> u, String id) {
		for (Map<String, Object> c : customers)
			if (c.get("c_id").equals(id) && c.get("uid").equals(u.get("u_id")))
				return c;
		return null;
	}

	// "h_id" or "h_id,h_kpi_id"
	static Map<String, Object> bind(Map<String, Object> u, String ids) {
		String[] a = ids.split(",");
		Map<String, Object> b = building(a[0].trim(), a.length > 1 ? a[1].trim() : null);
		if (b != null) {
			u.put("u_house", b.get("h_name"));
			u.put("u_houseid", b.get("h_id"));
			List<String> l = bindings.computeIfAbsent((String) u.get("u_id"), k -> new ArrayList<>());
			if (!l.contains(b.get("h_id")))
				l.add((String) b.get("h_id"));
		}
		return b;
	}

	static Map<String, Object> building(String id, String kpi) {
		for (Object o : list(data, "buildings")) {
			Map<String, Object> b = (Map<String, Object>) o;
			if (b.get("h_id").equals(id) && (kpi == null || b.get("h_kpi_id").equals(kpi)))
				return b;
		}
		return null;
	}

	static Map<String, Object> byAccount(String account) {
		for (Map<String, Object> u : users.values())
			if (u.get("u_account").equals(account))
				return u;
		return null;
	}

	static Map<String, Object> view(Map<String, Object> u) {
		Map<String, Object> v = new LinkedHashMap<>(u);
		v.put("u_city", cityName((String) u.get("u_city")));
		return v;
	}

	static String cityName(String key) {
		for (Object c : list(data, "cities"))
			if (((Map<String, Object>) c).get("key").equals(key))
				return (String) ((Map<String, Object>) c).get("name");
		return "";
	}

	static boolean codeOk(String phone, String code) {
		String[] c = codes.get(phone);
		return c != null && c[0].equals(code) && System.currentTimeMillis() - Long.parseLong(c[1]) < 10 * 60 * 1000;
	}

	static void addRecord(String ph, Map<String, String> p, long v, long time) {
		records.add(obj("id", "" + (records.size() + 1), "phone", ph, "score", "" + Math.abs(v), "score_type", num(p.get("type"), 0),
				"record_time", time, "desc", s(p, "desc"), "operator_type", v < 0 ? 1 : 0, "extendid", s(p, "extendid")));
	}

	// the consultant as the score server knows it: what c=operator&method=user sent, else the account
	static Map<String, Object> profile(String phone) {
		Map<String, Object> pr = consultants.get(phone), u = byAccount(phone);
		if (pr == null && u != null)
			pr = obj("phone_name", u.get("u_truename"), "avatar", u.get("u_headimg"), "building_name", u.get("u_house"), "building_id", u.get("u_houseid"));
		return pr == null ? obj("phone_name", phone, "avatar", "", "building_name", "", "building_id", "") : pr;
	}

	// added, reduced, last record time of a phone since a time
	static long[] totals(String phone, long since) {
		long[] t = new long[3];
		for (Map<String, Object> r : records)
			if (r.get("phone").equals(phone) && (Long) r.get("record_time") >= since) {
				t[r.get("operator_type").equals(0) ? 0 : 1] += Long.parseLong((String) r.get("score"));
				t[2] = Math.max(t[2], (Long) r.get("record_time"));
			}
		return t;
	}

	static String inviteCode(String phone) {
		String c = inviteCodes.get(phone);
		while (c == null || inviteCodes.containsValue(c) && !c.equals(inviteCodes.get(phone))) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < 6; i++)
				b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RND.nextInt(32)));
			c = b.toString();
		}
		inviteCodes.put(phone, c);
		return c;
	}

	static Object sms(String phone) {
		String[] c = codes.get(phone);
		return c == null ? text(404, "no message for " + phone) : "【售楼宝】您的验证码是" + c[0] + "，10分钟内有效。\n";
	}

	static Object file(String name) {
		byte[] b = files.get(name);
		String t = name.endsWith(".amr") ? "audio/amr" : URLConnection.guessContentTypeFromName(name);
		return b == null ? text(404, "no file " + name) : new Raw(200, t == null ? "application/octet-stream" : t, b);
	}

	static String store(Upload u) {
		String n = ++seq + "_" + u.name.replaceAll("[^\\w.-]", "_");
		files.put(n, u.bytes);
		return n;
	}

	// /img/WxH/RRGGBB.png: a plain colour picture
	static Object image(String path) throws IOException {
		Matcher mt = Pattern.compile("/img/(\\d{1,4})x(\\d{1,4})/([0-9a-fA-F]{6})\\.png").matcher(path);
		if (!mt.matches())
			return text(404, "not found");
		BufferedImage im = new BufferedImage(Integer.parseInt(mt.group(1)), Integer.parseInt(mt.group(2)), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < im.getHeight(); y++)
			for (int x = 0; x < im.getWidth(); x++)
				im.setRGB(x, y, Integer.parseInt(mt.group(3), 16));
		return png(im);
	}

	static Raw png(BufferedImage im) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, "png", o);
		return new Raw(200, "image/png", o.toByteArray());
	}

	// QR code, version 2, level L, byte mode, mask 0 (up to 32 bytes)
	static BufferedImage qr(String text) {
		byte[] in = text.getBytes(StandardCharsets.UTF_8);
		int n = 25, len = Math.min(in.length, 32);
		boolean[][] dark = new boolean[n][n], fn = new boolean[n][n];
		byte[] cw = new byte[44];
		StringBuilder bs = new StringBuilder("0100").append(bin(len));
		for (int i = 0; i < len; i++)
			bs.append(bin(in[i] & 255));
		bs.append("0000", 0, Math.min(4, 272 - bs.length()));
		while (bs.length() % 8 != 0)
			bs.append('0');
		int k = 0;
		for (; k < bs.length() / 8; k++)
			cw[k] = (byte) Integer.parseInt(bs.substring(k * 8, k * 8 + 8), 2);
		for (int i = 0; k < 34; i++)
			cw[k++] = (byte) (i % 2 == 0 ? 0xEC : 0x11);
		byte[] gen = new byte[10];
		gen[9] = 1;
		int root = 1;
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				gen[j] = (byte) gfMul(gen[j] & 255, root);
				if (j + 1 < 10)
					gen[j] ^= gen[j + 1];
			}
			root = gfMul(root, 2);
		}
		byte[] rem = new byte[10];
		for (int i = 0; i < 34; i++) {
			int f = (cw[i] ^ rem[0]) & 255;
			System.arraycopy(rem, 1, rem, 0, 9);
			rem[9] = 0;
			for (int j = 0; j < 10; j++)
				rem[j] ^= gfMul(gen[j] & 255, f);
		}
		System.arraycopy(rem, 0, cw, 34, 10);
		for (int i = 0; i < n; i++) {
			set(dark, fn, 6, i, i % 2 == 0);
			set(dark, fn, i, 6, i % 2 == 0);
		}
		for (int[] c : new int[][] { { 3, 3 }, { n - 4, 3 }, { 3, n - 4 } })
			for (int dy = -4; dy <= 4; dy++)
				for (int dx = -4; dx <= 4; dx++) {
					int d = Math.max(Math.abs(dx), Math.abs(dy));
					if (c[0] + dx >= 0 && c[0] + dx < n && c[1] + dy >= 0 && c[1] + dy < n)
						set(dark, fn, c[0] + dx, c[1] + dy, d != 2 && d != 4);
				}
		for (int dy = -2; dy <= 2; dy++)
			for (int dx = -2; dx <= 2; dx++)
				set(dark, fn, 18 + dx, 18 + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
		int fmt = 1 << 3, r = fmt;
		for (int i = 0; i < 10; i++)
			r = r << 1 ^ (r >>> 9) * 0x537;
		fmt = (fmt << 10 | r) ^ 0x5412;
		for (int i = 0; i <= 5; i++)
			set(dark, fn, 8, i, (fmt >>> i & 1) != 0);
		set(dark, fn, 8, 7, (fmt >>> 6 & 1) != 0);
		set(dark, fn, 8, 8, (fmt >>> 7 & 1) != 0);
		set(dark, fn, 7, 8, (fmt >>> 8 & 1) != 0);
		for (int i = 9; i < 15; i++)
			set(dark, fn, 14 - i, 8, (fmt >>> i & 1) != 0);
		for (int i = 0; i < 8; i++)
			set(dark, fn, n - 1 - i, 8, (fmt >>> i & 1) != 0);
		for (int i = 8; i < 15; i++)
			set(dark, fn, 8, n - 15 + i, (fmt >>> i & 1) != 0);
		set(dark, fn, 8, n - 8, true);
		int i = 0;
		for (int right = n - 1; right >= 1; right -= 2) {
			if (right == 6)
				right = 5;
			for (int v = 0; v < n; v++)
				for (int j = 0; j < 2; j++) {
					int x = right - j, y = ((right + 1) & 2) == 0 ? n - 1 - v : v;
					if (!fn[y][x] && i < 44 * 8) {
						dark[y][x] = ((cw[i >>> 3] >>> (7 - (i & 7))) & 1) != 0;
						i++;
					}
					if (!fn[y][x] && (x + y) % 2 == 0)
						dark[y][x] = !dark[y][x];
				}
		}
		BufferedImage im = new BufferedImage((n + 8) * 8, (n + 8) * 8, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < im.getHeight(); y++)
			for (int x = 0; x < im.getWidth(); x++) {
				int mx = x / 8 - 4, my = y / 8 - 4;
				im.setRGB(x, y, mx >= 0 && my >= 0 && mx < n && my < n && dark[my][mx] ? 0 : 0xFFFFFF);
			}
		return im;
	}

	static String bin(int v) {
		return String.format("%8s", Integer.toBinaryString(v)).replace(' ', '0');
	}

	static void set(boolean[][] dark, boolean[][] fn, int x, int y, boolean d) {
		dark[y][x] = d;
		fn[y][x] = true;
	}

	static int gfMul(int x, int y) {
		int z = 0;
		for (int i = 7; i >= 0; i--) {
			z = z << 1 ^ (z >>> 7) * 0x11D;
			z ^= (y >>> i & 1) * x;
		}
		return z;
	}

	static Map<String, Object> res(int result, String msg, Object d) {
		Map<String, Object> m = obj("result", result, "msg", msg);
		if (d != null)
			m.put("data", d);
		return m;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static List<Object> list(Map<String, Object> m, String k) {
		return m.get(k) == null ? List.of() : (List<Object>) m.get(k);
	}

	static List<Object> page(List<?> l, Map<String, String> p) {
		int size = Math.max(1, (int) num(p.get("pagesize"), 20)), from = Math.min(l.size(), (Math.max(1, (int) num(p.get("page"), 1)) - 1) * size);
		return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	static Map<String, String> strings(Map<String, Object> m) {
		Map<String, String> s = new HashMap<>();
		m.forEach((k, v) -> s.put(k, String.valueOf(v)));
		return s;
	}

	static String s(Map<String, String> p, String k) {
		return p.getOrDefault(k, "");
	}

	static long num(String v, long def) {
		try {
			return Long.parseLong(v.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x & 255));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Raw text(int code, String s) {
		return new Raw(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static void form(String q, Map<String, String> p) {
		if (q != null)
			for (String kv : q.split("&"))
				if (!kv.isEmpty()) {
					int e = kv.indexOf('=');
					p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
							e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
				}
	}

	static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, Upload> up) {
		String b = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(b))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!n.find())
				continue;
			Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
			String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			if (f.find())
				up.put(n.group(1), new Upload(f.group(1), v.getBytes(StandardCharsets.ISO_8859_1)));
			else
				p.put(n.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		json(o, b);
		return b.toString();
	}

	static void json(Object o, StringBuilder b) {
		if (o == null)
			b.append("null");
		else if (o instanceof Map<?, ?> m) {
			String sep = "{";
			for (Map.Entry<?, ?> e : m.entrySet()) {
				b.append(sep);
				json(String.valueOf(e.getKey()), b);
				b.append(':');
				json(e.getValue(), b);
				sep = ",";
			}
			b.append(m.isEmpty() ? "{}" : "}");
		} else if (o instanceof Collection<?> l) {
			String sep = "[";
			for (Object e : l) {
				b.append(sep);
				json(e, b);
				sep = ",";
			}
			b.append(l.isEmpty() ? "[]" : "]");
		} else if (o instanceof Number || o instanceof Boolean)
			b.append(o);
		else {
			b.append('"');
			for (char c : o.toString().toCharArray())
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			b.append('"');
		}
	}

	static class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		Object val() {
			while (Character.isWhitespace(s.charAt(i)))
				i++;
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				Map<String, Object> m = new LinkedHashMap<>();
				List<Object> l = new ArrayList<>();
				i++;
				while (Character.isWhitespace(s.charAt(i)))
					i++;
				if (s.charAt(i) == (c == '{' ? '}' : ']')) {
					i++;
				} else
					do {
						if (c == '{') {
							// Anything between a key and the next colon is skipped unchecked in
							// this parser, where a JSON parser would reject it.
							String k = (String) val();
							while (s.charAt(i++) != ':');
							m.put(k, val());
						} else
							l.add(val());
						// After each entry, any character other than a comma ends the object or
						// array, even the wrong closing bracket, which a JSON parser would reject.
						while (Character.isWhitespace(s.charAt(i)))
							i++;
					} while (s.charAt(i++) == ',');
				return c == '{' ? m : l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				i++;
				for (char d; (d = s.charAt(i++)) != '"';) {
					if (d == '\\') {
						d = s.charAt(i++);
						// Other escapes keep the letter after the backslash, so \b and \f read as
						// b and f here, unlike JSON, where they stand for backspace and form feed.
						if (d == 'u') {
							d = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						} else
							d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d;
					}
					b.append(d);
				}
				return b.toString();
			}
			int st = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0)
				i++;
			String w = s.substring(st, i);
			return w.equals("true") ? Boolean.TRUE : w.equals("false") ? Boolean.FALSE : w.equals("null") ? null
					: w.matches("-?\\d+") ? (Object) Long.parseLong(w) : (Object) Double.parseDouble(w);
		}
	}
}
