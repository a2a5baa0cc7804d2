// Stand-in for the app's content server (br.do, tag.do, data.do, chat.do), the update and feedback servers, the catalogue download and the station streams and logos: 127.0.0.1:80 for every host in stubs/hosts.
package server;

import catalog.Catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ContentServer {

	/**
	 * The server and its records live in the system properties, so every class loader (each
	 * Robolectric sandbox loads its own copy of this class) finds the one server on port 80.
	 */
	private static final String KEY = "stubs.server";
	/** The FM.7z that data.do?m=check names, relative to the project folder. */
	static final String ARCHIVE = "src/main/assets/FM.7z";
	/** Hours per programme in the guide. */
	private static final int SLOT = 3;
	/** Tags per page of tag.do?m=page. */
	private static final int PAGE = 4;
	/** Partner apps of br.do?m=getTjApps: name, downloadUrl, pack, activity. */
	private static final String[][] APPS = {
		{"视频播放器", "http://downloads.example/vod_player.apk", "com.example.vodplayer", "com.example.vodplayer.MainActivity"},
		{"音乐播放器", "http://downloads.example/player_app.apk", "com.example.player", "com.example.player.MainActivity"},
	};

	public static void main(String[] args) {
		start();
		System.out.println("content server on http://127.0.0.1:80/");
	}

	/** Starts the server once; later calls return the running one. */
	public static HttpServer start() {
		Properties p = System.getProperties();
		synchronized (p) {
			HttpServer s = (HttpServer) p.get(KEY);
			if (s == null) {
				try {
					s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				s.setExecutor(Executors.newCachedThreadPool());
				p.put(KEY + ".requests", Collections.synchronizedList(new ArrayList<Map<String, String>>()));
				p.put(KEY + ".devReplies", Collections.synchronizedList(new ArrayList<String>()));
				HttpHandler h = ContentServer::handle;
				for (String path : new String[] {"/br.do", "/tag.do", "/data.do", "/chat.do", "/update.do", "/fb.do",
						"/data/FM.7z", "/img/", "/live/", "/playback/"}) {
					s.createContext(path, h);
				}
				s.start();
				p.put(KEY, s);
				AdServer.register();
				PartnerServer.register();
			}
			return s;
		}
	}

	/** Lets another stand-in serve a path on the same server; a later call for the same path replaces the handler. */
	public static void addContext(String path, HttpHandler handler) {
		HttpServer s = start();
		synchronized (System.getProperties()) {
			try {
				s.removeContext(path);
			} catch (IllegalArgumentException e) {
			}
			s.createContext(path, handler);
		}
	}

	/** Every *.do request so far: "path", the query's "m" and the form fields. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> requests() {
		start();
		return (List<Map<String, String>>) System.getProperties().get(KEY + ".requests");
	}

	/** Developer replies that fb.do?m=sync hands to every feedback conversation; tests add to it. */
	@SuppressWarnings("unchecked")
	public static List<String> devReplies() {
		start();
		return (List<String>) System.getProperties().get(KEY + ".devReplies");
	}

	private static void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		String type = "application/json; charset=utf-8";
		byte[] body = null;
		if (path.endsWith(".do")) {
			Map<String, String> p = form(x, path);
			requests().add(p);
			String json = answer(path + "?m=" + p.get("m"), p);
			body = json == null ? null : json.getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/data/FM.7z")) {
			body = Files.readAllBytes(new File(ARCHIVE).toPath());
			type = "application/x-7z-compressed";
		} else if (path.startsWith("/img/")) {
			body = png(path);
			type = "image/png";
		} else if (Catalog.station(path.split("/")[2]) != null) {
			body = wav(path);
			type = "audio/wav";
		}
		if (body == null) {
			x.sendResponseHeaders(404, -1);
		} else {
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
		}
		x.close();
	}

	static Map<String, String> form(HttpExchange x, String path) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("path", path);
		String query = x.getRequestURI().getRawQuery();
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static String answer(String call, Map<String, String> p) {
		switch (call) {
		case "/br.do?m=getJm2015":
			return guide(Catalog.station(p.get("rId")));
		case "/br.do?m=search":
			return ok(search(p.get("condition")));
		case "/tag.do?m=cloud":
			List<String> cloud = new ArrayList<String>();
			List<String> tags = Catalog.tags();
			for (int i = 0; i < tags.size() && i < 12; i++) {
				int n = Catalog.byTag(tags.get(i)).size();
				cloud.add(str("id", "" + (i + 1), "name", tags.get(i), "size", n >= 4 ? "2" : n <= 2 ? "1" : "3"));
			}
			return ok(arr(cloud));
		case "/tag.do?m=page":
			return ok(page(Integer.parseInt(p.getOrDefault("nowPage", "1"))));
		case "/br.do?m=getLocal":
			for (String[] t : Catalog.TYPES) {
				if (t[3].equals("2")) {
					return ok(str("id", t[0], "name", t[1]));
				}
			}
			return null;
		case "/br.do?m=getHotRadios":
			List<String> hot = new ArrayList<String>();
			for (String[] s : hot()) {
				hot.add(str("id", s[0], "name", s[1], "jm_name", show(s, 1, hour() / SLOT)));
			}
			return ok(arr(hot));
		case "/br.do?m=relatedRadio":
			return ok(related(Catalog.station(p.get("rId"))));
		case "/br.do?m=playBack":
			String[] s = Catalog.station(p.get("rId"));
			return "{\"data\":" + q(s == null ? "" : Catalog.HOST + "/playback/" + s[0] + "/" + p.get("cd") + "/"
					+ p.get("startTime").replace(":", "") + "-" + p.get("endTime").replace(":", "") + ".wav") + "}";
		case "/data.do?m=check":
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(new File(ARCHIVE).lastModified()));
			// A test may raise stubs.catalog.version to offer FM.7z as a newer catalogue.
			return ok(str("version", System.getProperty("stubs.catalog.version", Catalog.VERSION), "time", time,
					"newUrl", Catalog.HOST + "/data/FM.7z"));
		case "/br.do?m=getTjApps":
			List<String> apps = new ArrayList<String>();
			for (int i = 0; i < APPS.length; i++) {
				apps.add(str("name", APPS[i][0], "downloadUrl", APPS[i][1], "img", "http://ads.example/img/app/" + i + ".png",
						"pack", APPS[i][2], "activity", APPS[i][3]));
			}
			return ok(arr(apps));
		case "/br.do?m=advice":
			return ok(q("received"));
		case "/br.do?m=collect":
		case "/br.do?m=urlStatus":
		case "/br.do?m=dataError":
		case "/chat.do?m=sycnNick":
		case "/chat.do?m=leaveChatGroup":
			return ok("\"\"");
		case "/update.do?m=check":
			// The newest release; a test may raise stubs.update.version to offer an update.
			String version = System.getProperty("stubs.update.version", "1");
			return "{\"version\":" + Integer.parseInt(version) + ",\"versionName\":" + q("1." + (Integer.parseInt(version) - 1))
					+ ",\"path\":" + q("http://downloads.example/fm_" + version + ".apk") + ",\"log\":" + q("版本 " + version) + "}";
		case "/fb.do?m=sync":
			List<String> replies = new ArrayList<String>();
			for (int i = 0; i < devReplies().size(); i++) {
				replies.add(str("id", "dev-" + i, "content", devReplies().get(i)));
			}
			return ok(arr(replies));
		default:
			return fail("unknown call " + call);
		}
	}

	/** Programme guide of yesterday, today and tomorrow: SLOT-hour programmes cycling through the station's shows. */
	private static String guide(String[] s) {
		if (s == null) {
			return fail("no such station");
		}
		String[] days = {"yes", "tod", "tom"};
		List<String> map = new ArrayList<String>();
		for (int d = 0; d < days.length; d++) {
			List<String> items = new ArrayList<String>();
			for (int slot = 0; slot < 24 / SLOT; slot++) {
				String id = s[0] + d + slot;
				String anchor = Catalog.ANCHORS[(Integer.parseInt(s[0]) + slot) % Catalog.ANCHORS.length];
				String item = str("id", id, "img", Catalog.HOST + "/img/show/" + id + ".png", "name", show(s, d, slot),
						"duration", "" + SLOT * 60, "startTime", String.format(Locale.US, "%02d:00", slot * SLOT));
				items.add(with(item, "actorList", "[" + q(anchor) + "]"));
			}
			map.add(q(days[d]) + ":" + arr(items));
		}
		String head = str("jmId", s[0] + 1 + hour() / SLOT, "id", s[0], "name", s[1], "img", Catalog.logo(s[0]));
		return ok(with(head, "jmMap", "{" + String.join(",", map) + "}"));
	}

	private static String show(String[] s, int day, int slot) {
		List<String> shows = Catalog.shows(s);
		return shows.get((day + slot) % shows.size());
	}

	private static int hour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/** Stations whose name holds the keyword; with none, up to four suggestions. */
	private static String search(String keyword) {
		List<String> found = new ArrayList<String>();
		for (String[] s : Catalog.STATIONS) {
			if (s[1].toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
				found.add(str("id", s[0], "name", s[1]));
			}
		}
		if (!found.isEmpty()) {
			return "{\"state\":\"1\",\"list\":" + arr(found) + "}";
		}
		for (String[] s : hot().subList(0, 4)) {
			found.add(str("id", s[0], "img", Catalog.logo(s[0]), "name", s[1]));
		}
		return "{\"state\":\"2\",\"list\":" + arr(found) + "}";
	}

	private static String page(int now) {
		List<String> tags = Catalog.tags();
		int total = (tags.size() + PAGE - 1) / PAGE;
		List<String> items = new ArrayList<String>();
		for (int i = (now - 1) * PAGE; i >= 0 && i < tags.size() && i < now * PAGE; i++) {
			items.add(str("id", "" + (i + 1), "name", tags.get(i)));
		}
		return "{\"nowPage\":" + q("" + now) + ",\"totalPage\":" + q("" + total) + ",\"data\":" + arr(items) + "}";
	}

	/** The first station of each kind. */
	private static List<String[]> hot() {
		List<String[]> list = new ArrayList<String[]>();
		for (String t : Catalog.typeIds()) {
			list.add(Catalog.byType(t).get(0));
		}
		return list;
	}

	/** Other stations of the same kind or with a tag in common. */
	private static String related(String[] station) {
		List<String> list = new ArrayList<String>();
		for (String[] s : Catalog.STATIONS) {
			if (station != null && s != station
					&& (s[2].equals(station[2]) || !Collections.disjoint(Catalog.tags(s), Catalog.tags(station)))) {
				list.add(str("id", s[0], "name", s[1]));
			}
		}
		return arr(list);
	}

	private static String ok(String data) {
		return "{\"status\":\"true\",\"msg\":\"\",\"data\":" + data + "}";
	}

	private static String fail(String msg) {
		return "{\"status\":\"false\",\"msg\":" + q(msg) + ",\"data\":\"\"}";
	}

	/** A JSON object of string values from key, value pairs. */
	private static String str(String... kv) {
		List<String> fields = new ArrayList<String>();
		for (int i = 0; i < kv.length; i += 2) {
			fields.add(q(kv[i]) + ":" + q(kv[i + 1]));
		}
		return "{" + String.join(",", fields) + "}";
	}

	/** The object with one more field of raw JSON. */
	private static String with(String object, String key, String json) {
		return object.substring(0, object.length() - 1) + "," + q(key) + ":" + json + "}";
	}

	private static String arr(List<String> items) {
		return "[" + String.join(",", items) + "]";
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** A solid 64x64 PNG whose colour follows the path. */
	private static byte[] png(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), path.hashCode() & 0xffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Three seconds of 8 kHz 8-bit mono WAV: a tone whose pitch follows the path. */
	private static byte[] wav(String path) {
		int rate = 8000, n = rate * 3;
		double f = 300 + Math.floorMod(path.hashCode(), 500);
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
		for (int i = 0; i < n; i++) {
			b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * f * i / rate)));
		}
		return b.array();
	}
}
