// Backend stand-in: the app's HTTP API (accounts, SMS codes, plans, devices, catalogue, weather, images) on 127.0.0.1:80.
package backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves every host name of stubs/hosts alike. State lives in memory for the run; the catalogue and
 * the demo account come from catalogue.json next to this class. A bad or missing field answers {"z":0}.
 */
public class BackendServer {

	private static HttpServer server;
	private static JSONObject cat;
	private static final List<Account> accounts = new ArrayList<>();
	private static final Map<String, String> codes = new HashMap<>(); // phone -> last SMS code
	private static final Map<String, byte[]> uploads = new HashMap<>(); // path -> stored file
	private static final Map<String, Map<String, JSONObject>> p2p = new HashMap<>(); // account -> did -> device
	private static final Random random = new Random();
	private static final ZoneId zone = ZoneId.systemDefault();
	private static int nextId = 1000, nextPlan = 1, nextMeasure = 1, nextUpload = 1;

	static class Account {
		int id, remote;
		String ac, pw, co, ic, ph, na, third;
		List<String[]> bindings = new ArrayList<>(); // {mid, did or null}
		Set<String> plugins = new LinkedHashSet<>();
		List<JSONObject> plans = new ArrayList<>(), measures = new ArrayList<>();
	}

	/** Starts the server once per JVM (the tests load this class outside Robolectric's sandboxes). */
	public static synchronized void start() {
		if (server != null)
			return;
		try {
			if (cat == null)
				load();
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			s.createContext("/", BackendServer::exchange);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			server = s;
			System.out.println("[backend] listening on 127.0.0.1:80");
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stops serving, as a server that is down; start() serves again with the same state. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) {
		start();
	}

	/** The SMS stand-in: the last code sent to phone, or null. */
	public static String authCode(String phone) {
		try (InputStream in = new URL("http://localhost/sms?ph=" + URLEncoder.encode(phone, UTF_8)).openStream()) {
			String code = new String(in.readAllBytes(), UTF_8);
			return code.isEmpty() ? null : code;
		} catch (IOException e) {
			return null;
		}
	}

	private static void load() throws IOException, JSONException {
		try (InputStream in = BackendServer.class.getResourceAsStream("catalogue.json")) {
			cat = new JSONObject(new String(in.readAllBytes(), UTF_8));
		}
		JSONObject d = cat.getJSONObject("demo");
		Account a = newAccount(d.getString("ac"), md5(d.getString("pw")));
		a.ph = d.getString("ph");
		a.co = d.getString("co");
		JSONArray ms = d.getJSONArray("models");
		for (int i = 0; i < ms.length(); i++)
			bind(a, ms.getJSONObject(i).getString("mid"), ms.getJSONObject(i).optString("did", null));
		JSONArray ps = d.getJSONArray("plans");
		for (int i = 0; i < ps.length(); i++) {
			JSONObject p = ps.getJSONObject(i);
			a.plans.add(plan(p.getString("con"), at(p.getInt("d"), p.getString("bt")), at(p.getInt("d"), p.getString("et"))));
		}
		JSONArray mm = d.getJSONArray("measures");
		for (int i = 0; i < mm.length(); i++) {
			JSONObject m = mm.getJSONObject(i), r = new JSONObject();
			String mt = at(m.getInt("d"), m.getString("t"));
			r.put("id", nextMeasure++).put("mt", mt).put("ut", mt);
			for (Iterator<String> it = m.keys(); it.hasNext();) {
				String k = it.next();
				if (!k.equals("d") && !k.equals("t"))
					r.put(k, m.get(k));
			}
			a.measures.add(r);
		}
	}

	private static void exchange(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		String path = ex.getRequestURI().getPath().substring(1);
		try {
			Map<String, String> f = form(ex);
			Object r;
			synchronized (BackendServer.class) {
				r = answer(path, f);
			}
			if (r instanceof byte[]) {
				out = (byte[]) r;
				type = path.endsWith(".js") ? "application/javascript" : "image/png";
			} else if (r == null) {
				status = 404;
				out = "{\"z\":0}".getBytes(UTF_8);
			} else {
				if (r instanceof String)
					type = "text/plain; charset=utf-8";
				out = r.toString().getBytes(UTF_8);
			}
		} catch (Exception e) {
			System.out.println("[backend] " + path + ": " + e);
			out = "{\"z\":0}".getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** Form fields of a POST (url-encoded or multipart, multipart values kept as raw bytes in ISO-8859-1) and of the query. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<>();
		byte[] raw = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher b = Pattern.compile("multipart/.*boundary=\"?([^;\"\\s]+)").matcher(ct == null ? "" : ct);
		String body = new String(raw, UTF_8);
		if (b.find()) {
			body = new String(raw, ISO_8859_1);
			for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (h > 0 && m.find() && m.start() < h)
					f.put(m.group(1), part.substring(h + 4, part.length() - 2));
			}
			body = "";
		}
		String q = ex.getRequestURI().getRawQuery();
		for (String kv : (body + "&" + (q == null ? "" : q)).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				f.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
		return f;
	}

	private static Object answer(String path, Map<String, String> f) throws Exception {
		Account a;
		switch (path) {
		case "login.php":
			a = byName(f.get("a"));
			if (a != null && a.pw != null && a.pw.equals(f.get("p")))
				return z(1).put("u", user(a));
			return z(104);
		case "regist.php":
			if (byName(need(f, "a")) != null)
				return z(101);
			return z(1).put("id", newAccount(f.get("a"), need(f, "p")).id);
		case "thirdLogin.php": {
			String key = Integer.parseInt(need(f, "ty")) + ":" + need(f, "u");
			need(f, "th");
			a = null;
			for (Account x : accounts)
				if (key.equals(x.third))
					a = x;
			if (a == null) {
				a = newAccount(decode(f.get("u")), null);
				a.third = key;
				a.na = decode(need(f, "na"));
				if (f.get("ic") != null)
					a.ic = decode(f.get("ic"));
			}
			return z(1).put("u", user(a));
		}
		case "getAuthCode.php": {
			String ph = need(f, "ph");
			if (!ph.matches("1\\d{10}"))
				return z(0);
			String code = String.format("%04d", random.nextInt(10000));
			codes.put(ph, code);
			System.out.println("[backend] SMS to " + ph + ": 验证码 " + code);
			return z(1);
		}
		case "sms":
			return codes.getOrDefault(need(f, "ph"), "");
		case "setPhone.php":
			a = account(f);
			if (!need(f, "au").equals(codes.get(need(f, "ph"))))
				return z(0);
			a.ph = f.get("ph");
			return z(1);
		case "resetPWD.php":
			a = byPhone(need(f, "ph"));
			if (a == null || !need(f, "au").equals(codes.get(f.get("ph"))))
				return z(0);
			a.pw = need(f, "pwd");
			return z(1);
		case "setIDCode.php":
			a = f.containsKey("u") ? account(f) : byPhone(need(f, "a"));
			if (a == null)
				return z(0);
			a.co = need(f, "co");
			return z(1);
		case "setIcon.php": {
			a = account(f);
			String p = "upload/" + a.id + "_" + nextUpload++ + ".png";
			uploads.put(p, need(f, "ico").getBytes(ISO_8859_1));
			a.ic = p;
			return z(1).put("ico", p);
		}
		case "synPluginName.php":
			return cat.getJSONArray("plugins");
		case "synPluginSubs.php":
			return cat.getJSONArray("subs");
		case "getModels.php": {
			JSONArray r = new JSONArray(), ms = cat.getJSONArray("models");
			for (int i = 0; i < ms.length(); i++)
				r.put(modelOut(ms.getJSONObject(i)));
			return r;
		}
		case "findDevice.php":
			return z(codesOf(model(need(f, "mid"))).contains(need(f, "d")) ? 1 : 0);
		case "addPlugin.php": {
			a = account(f);
			String mid = need(f, "mid"), did = f.get("did");
			model(mid);
			for (String[] b : a.bindings)
				if (b[0].equals(mid) && String.valueOf(b[1]).equals(String.valueOf(did)))
					return z(106);
			bind(a, mid, did);
			for (String pid : need(f, "pids").split(","))
				if (!pid.isEmpty())
					a.plugins.add(pid);
			return z(1);
		}
		case "myModels.php": {
			a = account(f);
			Map<String, JSONObject> r = new LinkedHashMap<>();
			for (String[] b : a.bindings) {
				JSONObject m = r.get(b[0]);
				if (m == null)
					r.put(b[0], m = modelOut(model(b[0])).put("dids", new JSONArray()));
				if (b[1] != null)
					m.getJSONArray("dids").put(new JSONObject().put("did", b[1])
							.put("na", m.getString("mon") + " " + b[1].substring(Math.max(0, b[1].length() - 4))));
			}
			return new JSONArray(r.values());
		}
		case "plugins.php":
			return new JSONArray(account(f).plugins);
		case "addPlan.php":
			a = account(f);
			a.plans.add(plan(need(f, "con"), seconds(f, "bt"), seconds(f, "et")));
			return z(1);
		case "getPlans.php": {
			a = account(f);
			long bt = f.containsKey("bt") ? Long.parseLong(f.get("bt")) : Long.MIN_VALUE;
			long et = f.containsKey("et") ? Long.parseLong(f.get("et")) : Long.MAX_VALUE;
			JSONArray li = new JSONArray();
			a.plans.stream().filter(p -> p.optLong("bt") >= bt && p.optLong("bt") <= et)
					.sorted((p, q) -> Long.compare(p.optLong("bt"), q.optLong("bt"))).forEach(li::put);
			return z(1).put("li", li);
		}
		case "updatePlan.php":
			a = account(f);
			for (JSONObject p : a.plans)
				if (p.getInt("id") == Integer.parseInt(need(f, "pid"))) {
					p.put("con", need(f, "con")).put("bt", seconds(f, "bt")).put("et", seconds(f, "et"));
					return z(1);
				}
			return z(0);
		case "getMeasure.php": {
			a = account(f);
			LocalDate day = LocalDate.parse(need(f, "md"));
			long b = day.atStartOfDay(zone).toEpochSecond(), e = day.plusDays(1).atStartOfDay(zone).toEpochSecond();
			long ut = f.containsKey("ut") ? Long.parseLong(f.get("ut")) : Long.MIN_VALUE;
			JSONArray r = new JSONArray();
			for (JSONObject m : a.measures)
				if (m.getLong("mt") >= b && m.getLong("mt") < e && m.getLong("ut") > ut)
					r.put(m);
			return r;
		}
		case "ipaddr.php":
			return cat.getJSONArray("relays");
		case "remote/updateUseTime.php":
			a = account(f);
			a.remote = (int) Math.max(0, a.remote - Long.parseLong(need(f, "t")));
			return z(1).put("l", a.remote);
		case "remote/updateP2PTime.php": {
			String ac = need(f, "ac");
			if (byName(ac) == null)
				return z(0);
			Integer.parseInt(need(f, "uid"));
			Map<String, JSONObject> ds = p2p.computeIfAbsent(ac, k -> new LinkedHashMap<>());
			ds.put(need(f, "did"), new JSONObject().put("did", f.get("did")).put("port", f.getOrDefault("port", ""))
					.put("status", Integer.parseInt(need(f, "sta"))).put("name", f.getOrDefault("name", ""))
					.put("type", Integer.parseInt(need(f, "type"))).put("tm", Instant.now().getEpochSecond()));
			JSONArray ar = new JSONArray();
			for (JSONObject d : ds.values()) {
				// a device silent for a minute counts as offline (status 2)
				boolean gone = Instant.now().getEpochSecond() - d.getLong("tm") > 60;
				ar.put(new JSONObject(d.toString()).put("status", gone ? 2 : d.getInt("status")));
				ar.getJSONObject(ar.length() - 1).remove("tm");
			}
			return z(1).put("ar", ar);
		}
		case "getWeather.php": {
			JSONArray days = cat.getJSONObject("forecasts").optJSONArray(need(f, "areaid"));
			String date = need(f, "date");
			if (days == null)
				return z(0);
			long first = LocalDateTime.parse(date, DateTimeFormatter.ofPattern("yyyyMMddHHmm")).toLocalDate().toEpochDay();
			JSONArray f1 = new JSONArray();
			for (int i = 0; i < 3; i++) {
				JSONArray d = days.getJSONArray((int) ((first + i) % days.length()));
				f1.put(new JSONObject().put("fa", d.getString(0)).put("fb", d.getString(1)).put("fc", d.getString(2)).put("fd", d.getString(3)));
			}
			return new JSONObject().put("f", new JSONObject().put("f0", date).put("f1", f1));
		}
		default:
			if (path.startsWith("upload/"))
				return uploads.get(path);
			if (path.matches("(img|js)/[\\w.]+")) {
				try (InputStream in = BackendServer.class.getResourceAsStream(path)) {
					return in == null ? null : in.readAllBytes();
				}
			}
			return null;
		}
	}

	private static JSONObject z(int z) throws JSONException {
		return new JSONObject().put("z", z);
	}

	private static String need(Map<String, String> f, String key) {
		String v = f.get(key);
		if (v == null || v.isEmpty() && !key.equals("pids"))
			throw new IllegalArgumentException("missing " + key);
		return v;
	}

	private static String seconds(Map<String, String> f, String key) {
		return String.valueOf(Long.parseLong(need(f, key)));
	}

	private static Account newAccount(String ac, String pw) {
		Account a = new Account();
		a.id = nextId++;
		a.ac = ac;
		a.pw = pw;
		a.remote = cat.optInt("remoteTime");
		accounts.add(a);
		return a;
	}

	private static Account account(Map<String, String> f) {
		int id = Integer.parseInt(need(f, "u"));
		for (Account a : accounts)
			if (a.id == id)
				return a;
		throw new IllegalArgumentException("no account " + id);
	}

	private static Account byName(String ac) {
		for (Account a : accounts)
			if (a.ac.equals(ac))
				return a;
		return null;
	}

	private static Account byPhone(String ph) {
		for (Account a : accounts)
			if (ph.equals(a.ph))
				return a;
		return null;
	}

	private static JSONObject user(Account a) throws JSONException {
		JSONObject u = new JSONObject().put("id", a.id).put("ac", a.ac);
		return u.putOpt("co", a.co).putOpt("ic", a.ic).putOpt("ph", a.ph).putOpt("na", a.na);
	}

	private static void bind(Account a, String mid, String did) throws JSONException {
		a.bindings.add(new String[] { mid, did });
		JSONArray pls = model(mid).getJSONArray("pls");
		for (int i = 0; i < pls.length(); i++)
			a.plugins.add(pls.getString(i));
	}

	private static JSONObject model(String mid) throws JSONException {
		JSONArray ms = cat.getJSONArray("models");
		for (int i = 0; i < ms.length(); i++)
			if (ms.getJSONObject(i).getInt("id") == Integer.parseInt(mid))
				return ms.getJSONObject(i);
		throw new IllegalArgumentException("no model " + mid);
	}

	private static JSONObject modelOut(JSONObject m) throws JSONException {
		JSONObject r = new JSONObject(m.toString());
		r.remove("codes");
		return r;
	}

	private static List<String> codesOf(JSONObject m) throws JSONException {
		List<String> r = new ArrayList<>();
		JSONArray c = m.getJSONArray("codes");
		for (int i = 0; i < c.length(); i++)
			r.add(c.getString(i));
		return r;
	}

	private static JSONObject plan(String con, String bt, String et) throws JSONException {
		return new JSONObject().put("id", nextPlan++).put("con", con).put("bt", bt).put("et", et);
	}

	/** Epoch seconds of hh:mm on the day `days` from today. */
	private static String at(int days, String hm) {
		return String.valueOf(LocalDate.now().plusDays(days).atTime(LocalTime.parse(hm)).atZone(zone).toEpochSecond());
	}

	private static String decode(String b64) {
		return new String(Base64.getMimeDecoder().decode(b64), UTF_8);
	}

	private static String md5(String s) throws IOException {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)))
				sb.append(String.format("%02X", b & 0xff));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
