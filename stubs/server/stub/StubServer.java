/*
 * Stand-in for the app's content server (app.example), its image and file hosts (img.example,
 * files.example), the ad network server (wap.adnet.example:88) and the stats host (wap.stats.example),
 * for tests and the start. It runs as an HTTP proxy on 127.0.0.1 (start() points http.proxyHost/Port
 * at it), reads stubs/server/data.txt relative to the working directory and keeps its state in memory.
 * State is static: the proxy properties are JVM-wide, so one stub serves a JVM at a time.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/**
 * Serves every proxied request: handle takes the host (dropping any port), path and raw query and
 * passes them to route, which records the request and dispatches to api, image, apk or adnet by
 * host and path. All content and counters live in static fields that load fills from the
 * pipe-separated data file. route and the test accessors are static synchronized, so counts,
 * reviews and ad rotation change one request at a time and readers see a consistent state. Replies
 * are either JSON from a small writer over maps and lists, or generated image and zip bytes. start
 * must run before the accessors, because load creates the lists they read.
 */
public class StubServer implements HttpHandler {
	private static final String JSON = "application/json; charset=utf-8";
	private static final String ABOUT = "<html><head><meta charset=\"utf-8\"><title>关于端坑</title></head>"
			+ "<body><h1>关于端坑</h1><p>端坑：每天几张趣图，陪你度过闲暇时光。</p></body></html>";

	/**
	 * One content entry from an "I" line: field 1 is the id, 2 the tab it lists under, 3 its
	 * category id, 4 the image extension, 5 and 6 the size, 7 the time, 8 to 10 the love, collect
	 * and share counts and 11 the text. The json map is mutable and is what list and image replies
	 * read, so count changes show in later pages.
	 */
	private static final class Item {
		final String id, cid;
		final int tab;
		final Map<String, Object> json;

		Item(String[] f) {
			id = f[1];
			tab = Integer.parseInt(f[2]);
			cid = f[3];
			json = map("id", id, "type", 0, "content", f[11], "bigimage", "http://img.example/pic/" + id + "." + f[4],
					"width", Integer.parseInt(f[5]), "height", Integer.parseInt(f[6]), "time", Long.parseLong(f[7]),
					"love", Integer.parseInt(f[8]), "collect", Integer.parseInt(f[9]), "share", Integer.parseInt(f[10]),
					"review", 0);
		}

		/**
		 * Clamps at zero, so an unlove on a love count of 0 stays 0; the key must already hold an
		 * Integer.
		 */
		void add(String count, int delta) {
			json.put(count, Math.max(0, (Integer) json.get(count) + delta));
		}
	}

	private static final class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	/**
	 * load replaces each of these lists and maps, so a second start resets content, reviews,
	 * feedback and the request and stats logs.
	 */
	private static List<Item> items;
	private static List<Map<String, Object>> banners, apps;
	private static Map<String, String> adParams;
	private static Map<String, List<Map<String, Object>>> ads, reviewsByItem;
	private static List<String> feedback, stats, requests;
	/**
	 * reviewSeq numbers reviews across all items, starting at 1 after each load.
	 */
	private static int appVersion, reviewSeq;
	private static String sdkVersion, updateText;

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private StubServer(HttpServer http) {
		this.http = http;
	}

	/**
	 * Binds an ephemeral loopback port, then points the JVM-wide proxy at it and clears
	 * nonProxyHosts so every host is proxied; load runs before the server starts, so handle never
	 * sees unset fields.
	 */
	public static synchronized StubServer start() throws IOException {
		load();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		StubServer server = new StubServer(http);
		http.createContext("/", server);
		http.setExecutor(server.pool);
		http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		System.clearProperty("http.nonProxyHosts");
		return server;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/**
	 * Prints the chosen port so a caller outside the JVM can use it as proxy.
	 */
	public static void main(String[] args) throws IOException {
		System.out.println(start().http.getAddress().getPort());
	}

	/**
	 * Clients sending a lower version parameter get the update URL and text in banner and update
	 * replies.
	 */
	public static synchronized void setAppVersion(int version) {
		appVersion = version;
	}

	/**
	 * Returns a copy so the caller can iterate while requests keep appending.
	 */
	public static synchronized List<String> statHits() {
		return new ArrayList<String>(stats);
	}

	/**
	 * Reviews are keyed by item id, which the API takes as cid.
	 */
	public static synchronized int reviews(String cid) {
		List<Map<String, Object>> list = reviewsByItem.get(cid);
		return list == null ? 0 : list.size();
	}

	/**
	 * Counts logged path-plus-query strings containing the substring, including requests that got
	 * a 404.
	 */
	public static synchronized int hits(String pathSubstring) {
		int n = 0;
		for (String r : requests)
			if (r.contains(pathSubstring)) n++;
		return n;
	}

	private static void load() throws IOException {
		items = new ArrayList<Item>();
		banners = new ArrayList<Map<String, Object>>();
		apps = new ArrayList<Map<String, Object>>();
		adParams = new LinkedHashMap<String, String>();
		ads = new HashMap<String, List<Map<String, Object>>>();
		reviewsByItem = new HashMap<String, List<Map<String, Object>>>();
		feedback = new ArrayList<String>();
		stats = new ArrayList<String>();
		requests = new ArrayList<String>();
		reviewSeq = 0;
		// The split limit of -1 keeps trailing empty fields, so "B|1|t|img|" still has its empty
		// skip_url; lines with an unknown first field, blank ones included, are skipped.
		for (String line : Files.readAllLines(Paths.get("stubs/server/data.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "V":
				appVersion = Integer.parseInt(f[1]);
				sdkVersion = f[2];
				updateText = f[3];
				break;
			case "I":
				items.add(new Item(f));
				break;
			case "B":
				banners.add(map("title", f[2], "image_url", f[3], "skip_url", f[4], "type", Integer.parseInt(f[1])));
				break;
			case "R":
				apps.add(map("id", f[1], "name", f[2], "icon", f[3], "url", f[4], "package", f[5], "description", f[6]));
				break;
			case "P":
				adParams.put(f[1], f[2]);
				break;
			case "A":
				// Ads are grouped by sid in file order; getad serves them in rotation.
				if (!ads.containsKey(f[1])) ads.put(f[1], new ArrayList<Map<String, Object>>());
				ads.get(f[1]).add(map("status", 200, "id", f[2], "text", f[5], "image",
						"http://img.example/icon/" + f[2] + ".png", "link", f[4], "refresh", Integer.parseInt(f[3])));
				break;
			}
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = ex.getRequestHeaders().getFirst("Host");
		Reply r;
		try {
			// The Host header wins over the request URI; stripping the port lets
			// "wap.adnet.example:88" match. Any exception in routing becomes a 500 reply carrying
			// the exception text.
			r = route((host == null ? String.valueOf(uri.getHost()) : host).replaceFirst(":\\d+$", ""), uri.getPath(),
					uri.getRawQuery());
		} catch (Exception e) {
			r = text(500, e.toString());
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length);
		ex.getResponseBody().write(r.body);
		ex.close();
	}

	private static synchronized Reply route(String host, String path, String query) throws IOException {
		requests.add(query == null ? path : path + "?" + query);
		Map<String, String> p = params(query);
		if (host.equals("app.example") && path.equals("/api.php")) return api(p);
		if (host.equals("img.example")) return image(path);
		if (host.equals("files.example") && path.startsWith("/apk/") && path.endsWith(".apk")) return apk(path);
		if (host.equals("wap.adnet.example")) return adnet(path, p);
		// Stats pixel: the raw query is recorded for statHits and a 1x1 gif is returned.
		if (host.equals("wap.stats.example") && path.equals("/wlogo.gif")) {
			stats.add(query == null ? "" : query);
			return new Reply(200, "image/gif", picture(1, 1, "gif", ""));
		}
		return text(404, "not found");
	}

	private static Reply api(Map<String, String> p) {
		// A missing "a" becomes "null" and falls to the unknown-api 404.
		String a = String.valueOf(p.get("a"));
		int page = num(p.get("page"), 1);
		// An update is offered only when the client's version parses and is lower: version=3 with
		// appVersion 5 gives true; a missing version defaults to appVersion and gives false.
		boolean update = num(p.get("version"), appVersion) < appVersion;
		switch (a) {
		case "about":
			return new Reply(200, "text/html; charset=utf-8", ABOUT.getBytes(StandardCharsets.UTF_8));
		case "banner":
			return json(map("status", 200, "list", banners, "update_content", update ? updateText : "", "update_url",
					update ? "http://files.example/apk/dunkeng.apk" : ""));
		case "update":
			return json(map("status", 200, "updateurl", update ? "http://files.example/apk/dunkeng.apk" : "",
					"updatecontent", update ? updateText : ""));
		case "contentlist":
		case "classifycontent": {
			List<Object> list = new ArrayList<Object>();
			// contentlist filters by tab (type, default 1); classifycontent by exact cid, so a
			// missing cid matches nothing.
			for (Item it : items)
				if (a.equals("contentlist") ? it.tab == num(p.get("type"), 1) : it.cid.equals(p.get("cid"))) list.add(it.json);
			return json(page(list, page));
		}
		case "operatorCount": {
			Item it = item(p.get("id"));
			if (it == null) return json(map("status", 404, "msg", "内容不存在"));
			int type = num(p.get("type"), 0);
			// Types 1 to 5 map to love +1, love -1, share +1, collect +1 and collect -1; any other
			// type is echoed back without changing a count.
			if (type >= 1 && type <= 5)
				it.add(new String[] { "love", "love", "share", "collect", "collect" }[type - 1], type == 2 || type == 5 ? -1 : 1);
			return json(map("status", 200, "type", type, "id", it.id));
		}
		case "sendreview":
		case "feedback": {
			// sendreview needs an existing item, checked before content; feedback ignores cid.
			Item it = item(p.get("cid"));
			String content = p.get("content") == null ? "" : p.get("content");
			if (a.equals("sendreview") && it == null) return json(map("status", 404, "msg", "内容不存在"));
			if (content.trim().isEmpty())
				return json(map("status", 400, "msg", a.equals("feedback") ? "反馈内容不能为空" : "评论内容不能为空"));
			if (a.equals("feedback")) {
				feedback.add(content);
			} else {
				if (!reviewsByItem.containsKey(it.id)) reviewsByItem.put(it.id, new ArrayList<Map<String, Object>>());
				// Newest review goes first, with its time in seconds, and the item's review count
				// rises by one.
				reviewsByItem.get(it.id).add(0, map("id", String.valueOf(++reviewSeq), "uid", p.get("uid"), "content",
						content, "time", System.currentTimeMillis() / 1000));
				it.add("review", 1);
			}
			return json(map("status", 200));
		}
		case "reviewlist": {
			// An unknown cid gives an empty page with allpage 0.
			List<Map<String, Object>> list = reviewsByItem.get(p.get("cid"));
			return json(page(list == null ? Collections.emptyList() : list, page));
		}
		case "recommend":
			return json(page(apps, page));
		default:
			return text(404, "unknown api " + a);
		}
	}

	private static Reply adnet(String path, Map<String, String> p) {
		if (path.equals("/sdkupdate/getv.php")) {
			// Without a key, every ad parameter is returned as one JSON object.
			if (!p.containsKey("key")) return json(adParams);
			String value = adParams.get(p.get("key"));
			return json(map("app_value", value == null ? "" : value));
		}
		if (path.equals("/getad.php")) {
			// Round robin: for [a, b, c] this returns a and leaves [b, c, a]. An unknown sid gives
			// status 204 inside the JSON, still with HTTP 200.
			List<Map<String, Object>> list = ads.get(p.get("sid"));
			if (list == null) return json(map("status", 204));
			Map<String, Object> ad = list.get(0);
			Collections.rotate(list, -1);
			return json(ad);
		}
		if (path.equals("/sdkupdate/update.php")) {
			// A missing sdkvs becomes "null", which parses as 0, so any nonzero server version
			// counts as newer.
			boolean update = newer(sdkVersion, String.valueOf(p.get("sdkvs")));
			return json(map("service_url", update ? "http://wap.adnet.example:88/sdkupdate/" : "", "download_url",
					update ? "http://files.example/apk/adnet_update.apk" : ""));
		}
		return text(404, "not found");
	}

	private static Reply image(String path) throws IOException {
		// Any /icon/ name ending in .png gets a generated 48x48 icon; other paths must equal an
		// item's bigimage exactly and are drawn at that item's size.
		String name = path.substring(path.lastIndexOf('/') + 1), ext = name.substring(name.lastIndexOf('.') + 1);
		if (path.equals("/icon/" + name) && name.endsWith(".png")) return new Reply(200, "image/png", picture(48, 48, ext, name));
		for (Item it : items)
			if (it.json.get("bigimage").equals("http://img.example" + path))
				return new Reply(200, "image/" + ext, picture((Integer) it.json.get("width"), (Integer) it.json.get("height"), ext, it.id));
		return text(404, "no such image");
	}

	private static byte[] picture(int width, int height, String format, String seed) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[width * height];
		// The seed's hash picks the colour, so the same seed always gives the same picture; the OR
		// sets 0x40 in each channel, keeping every channel at 0x40 or above.
		Arrays.fill(pixels, 0x404040 | (seed.hashCode() * 0x9E3779B1 & 0xbfbfbf));
		img.setRGB(0, 0, width, height, pixels, 0, width);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/**
	 * A zip holding one classes.dex of 20000 random bytes seeded by the path, so each URL always
	 * gives the same bytes.
	 */
	private static Reply apk(String path) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("classes.dex"));
		byte[] data = new byte[20000];
		new Random(path.hashCode()).nextBytes(data);
		zip.write(data);
		zip.close();
		return new Reply(200, "application/vnd.android.package-archive", out.toByteArray());
	}

	private static Item item(String id) {
		for (Item it : items)
			if (it.id.equals(id)) return it;
		return null;
	}

	private static Map<String, Object> page(List<?> all, int page) {
		// Ten per page, with page 0 or below treated as 1 and pages past the end empty: 23 entries
		// at page 3 give entries 20 to 22 and allpage 3.
		int from = Math.min(Math.max(page - 1, 0) * 10, all.size());
		return map("status", 200, "allpage", (all.size() + 9) / 10, "list", all.subList(from, Math.min(from + 10, all.size())));
	}

	/**
	 * Compares dotted versions part by part as numbers, missing parts as 0: "1.10" is newer than
	 * "1.2", while "1.0" and "1" are equal and give false.
	 */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i] : "0", 0) - num(i < y.length ? y[i] : "0", 0);
			if (d != 0) return d > 0;
		}
		return false;
	}

	/**
	 * A null input lands in the catch and returns the fallback.
	 */
	private static int num(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return fallback;
		}
	}

	private static Map<String, String> params(String query) throws UnsupportedEncodingException {
		Map<String, String> p = new HashMap<String, String>();
		// A key without "=" maps to an empty string, empty segments are skipped, a repeated key
		// keeps its last value, and "+" decodes to a space.
		if (query != null) for (String kv : query.split("&")) {
			int eq = kv.indexOf('=');
			if (!kv.isEmpty()) p.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	/**
	 * Arguments alternate key and value; a LinkedHashMap keeps that order in the JSON output.
	 */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/**
	 * Always HTTP 200; errors are signalled by the status field in the body.
	 */
	private static Reply json(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return new Reply(200, JSON, sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Reply text(int code, String body) {
		return new Reply(code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Maps and lists recurse, and keys go through the same path so string keys are quoted. Strings
	 * escape quote, backslash and control characters; anything else is written by toString, so
	 * numbers are bare and null becomes null.
	 */
	private static void write(StringBuilder sb, Object v) {
		if (v instanceof Map || v instanceof List) {
			boolean isMap = v instanceof Map;
			sb.append(isMap ? '{' : '[');
			int n = 0;
			for (Object o : (Collection<?>) (isMap ? ((Map<?, ?>) v).entrySet() : v)) {
				if (n++ > 0) sb.append(',');
				if (isMap) {
					write(sb, ((Map.Entry<?, ?>) o).getKey());
					sb.append(':');
					o = ((Map.Entry<?, ?>) o).getValue();
				}
				write(sb, o);
			}
			sb.append(isMap ? '}' : ']');
		} else if (v instanceof String) {
			sb.append('"');
			for (char c : ((String) v).toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		} else {
			sb.append(v);
		}
	}
}
