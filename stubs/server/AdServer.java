// Stand-in for the ad servers: the mediation configuration (cfg.adsmogo.* /cf/), the type-66 API ad server (api.adsmogo.net ad.mh, Event.mh), the type-60 one (api.adcome.cn v1/adlist, v1/evt), the type-39 one (req.* /ad/39), the information flow (req.* /flow/), the update check (cfg.* /avr/) and its APK (/apk/), the report endpoints (stat, imp, Audiance.ashx, installedapp.ashx) and the ads' landing pages; served on ContentServer's 127.0.0.1:80.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AdServer {

	private static final String KEY = "stubs.adserver";
	/** Timestamp of the configuration; a client that sends it back gets 304. */
	static final String TIMESTAMP = "1";
	/** The ads: id, text, subtext. */
	private static final String[][] ADS = {
		{"a1", "夜听电台", "每晚十点 陪你入睡"},
		{"a2", "早间新闻", "整点播报 天下事"},
		{"a3", "音乐下午茶", "经典老歌 一听就懂"},
	};

	/** Adds the ad paths to ContentServer's server; ContentServer.start() calls it once. */
	static void register() {
		ContentServer.addContext("/cf/", AdServer::config);
		ContentServer.addContext("/ad.mh", AdServer::apiAd);
		ContentServer.addContext("/v1/adlist", AdServer::adcomeAd);
		ContentServer.addContext("/Event.mh", AdServer::event);
		ContentServer.addContext("/v1/evt", AdServer::event);
		ContentServer.addContext("/ad/page/", AdServer::page);
		ContentServer.addContext("/ad/39", AdServer::anmobAd);
		ContentServer.addContext("/flow/", AdServer::flow);
		ContentServer.addContext("/avr/", AdServer::update);
		ContentServer.addContext("/apk/", AdServer::apk);
		for (String path : new String[] {"/stat/", "/imp/", "/Audiance.ashx", "/installedapp.ashx"}) {
			ContentServer.addContext(path, AdServer::event);
		}
	}

	/** Version code of the app that /avr/ offers. */
	static final int LATEST_VERSION = 2;

	/** /ad/39: the next ad as an image ad of the type-39 banner. */
	private static void anmobAd(HttpExchange x) throws IOException {
		String[] ad = next();
		send(x, 200, "application/json; charset=utf-8", "{\"status\":\"0\",\"img\":\"" + image(ad) + "\",\"link\":\""
				+ landing(ad) + "\"}");
	}

	/** /flow/list?count=&w=&h=: that many ads as image ads; /flow/ad?adid=: that one ad. */
	private static void flow(HttpExchange x) throws IOException {
		Map<String, String> q = ContentServer.form(x, x.getRequestURI().getPath());
		List<String> ads = new ArrayList<String>();
		for (String[] ad : ADS) {
			if (q.get("adid") == null ? ads.size() < Integer.parseInt(q.get("count")) : ad[0].equals(q.get("adid"))) {
				ads.add("{\"adid\":\"" + ad[0] + "\",\"ad_type\":1,\"clk_url\":\"" + landing(ad) + "\",\"w\":"
						+ q.getOrDefault("w", "600") + ",\"h\":" + q.getOrDefault("h", "300") + ",\"img\":{\"src\":\""
						+ image(ad) + "\",\"hdsrc\":\"" + image(ad) + "\"},\"imp_track\":[\"http://imp.adsmogo.com/imp/" + ad[0]
						+ "\"],\"clk_track\":[]}");
			}
		}
		send(x, 200, "application/json; charset=utf-8", q.get("adid") == null
				? "{\"ad_count\":" + ads.size() + ",\"ads\":[" + String.join(",", ads) + "]}" : ads.get(0));
	}

	/** /avr/{prefs}/{channel}/{id}/Android/{model}?ver=: LATEST_VERSION when ver is older, else ["empty"]. */
	private static void update(HttpExchange x) throws IOException {
		Map<String, String> q = ContentServer.form(x, x.getRequestURI().getPath());
		events().add(q);
		send(x, 200, "application/json; charset=utf-8", Integer.parseInt(q.get("ver")) >= LATEST_VERSION ? "[\"empty\"]"
				: "{\"pk\":\"com.elritia.fm\",\"vnu\":" + LATEST_VERSION + ",\"des\":\"新版本\",\"url\":"
				+ "\"http://downloads.example/apk/fm-" + LATEST_VERSION + ".apk\",\"vna\":\"1." + LATEST_VERSION
				+ "\",\"dt\":\"2015-01-01\",\"ut\":24}");
	}

	/** /apk/{name}: a placeholder package file. */
	private static void apk(HttpExchange x) throws IOException {
		send(x, 200, "application/vnd.android.package-archive", "APK " + x.getRequestURI().getPath());
	}

	/** Every event, configuration and update request received so far: "path" and the request's fields. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> events() {
		ContentServer.start();
		Properties p = System.getProperties();
		synchronized (p) {
			if (p.get(KEY + ".events") == null) {
				p.put(KEY + ".events", Collections.synchronizedList(new ArrayList<Map<String, String>>()));
			}
			return (List<Map<String, String>>) p.get(KEY + ".events");
		}
	}

	/**
	 * /cf/{appid}/{adType}/{country}/{timestamp}: the rations of the ad types in the system property
	 * stubs.ads.types (default 66,60,21, equal weights), with the close button on; a splash (adType 32) gets type 21 only.
	 */
	private static void config(HttpExchange x) throws IOException {
		events().add(ContentServer.form(x, x.getRequestURI().getPath()));
		String[] parts = (x.getRequestURI().getPath() + " ").split("/");
		if (parts.length < 6 || parts[5].trim().equals(TIMESTAMP)) {
			send(x, 304, null, null);
			return;
		}
		String types = parts[3].equals("32") ? "21" : System.getProperty("stubs.ads.types", "66,60,21");
		List<String> rations = new ArrayList<String>();
		for (String type : types.split(",")) {
			String key = type.equals("60") ? "adcome-app,adcome-slot" : type.equals("21") ? parts[3] + "-space" : "api-app";
			rations.add("{\"nid\":\"" + type + "\",\"type\":" + type + ",\"name\":\"net" + type + "\",\"key\":\"" + key
					+ "\",\"weight\":1}");
		}
		send(x, 200, "application/json; charset=utf-8", "{\"extra\":{\"timestamp\":\"" + TIMESTAMP
				+ "\",\"cycleTime\":30,\"closeAdOn\":1},\"rations\":[" + String.join(",", rations) + "]}");
	}

	/** ad.mh: the next ad, with a new session id (sid) that its events name. */
	private static void apiAd(HttpExchange x) throws IOException {
		if (noAd(x)) {
			return;
		}
		String[] ad = next();
		send(x, 200, "application/json; charset=utf-8", "{\"sid\":\"" + ad[0] + "-" + System.nanoTime()
				+ "\",\"ad_text\":\"" + ad[1] + "\",\"ad_img\":\"" + image(ad) + "\",\"link_url\":\"" + landing(ad)
				+ "\",\"apk\":\"\",\"ad_type\":1,\"link_type\":1}");
	}

	/** v1/adlist: the next ad as a text ad (showtype 1) with icon and background. */
	private static void adcomeAd(HttpExchange x) throws IOException {
		if (noAd(x)) {
			return;
		}
		Map<String, String> form = ContentServer.form(x, x.getRequestURI().getPath());
		String[] ad = next();
		send(x, 200, "application/json; charset=utf-8", "{\"reqid\":\"" + form.get("timestamp") + "\",\"ads\":[{"
				+ "\"showtype\":\"1\",\"adid\":\"" + ad[0] + "\",\"feecode\":\"\",\"feetype\":\"\",\"clicktype\":\"1\","
				+ "\"clickcontent\":\"" + landing(ad) + "\",\"text\":\"" + ad[1] + "\",\"subtext\":\"" + ad[2]
				+ "\",\"icon\":\"" + image(ad) + "\",\"bg\":\"http://ads.example/img/ad/bg.png\"}]}");
	}

	private static void event(HttpExchange x) throws IOException {
		events().add(ContentServer.form(x, x.getRequestURI().getPath()));
		send(x, 200, "text/plain", "ok");
	}

	/** The landing page of an ad. */
	private static void page(HttpExchange x) throws IOException {
		String id = x.getRequestURI().getPath().substring("/ad/page/".length());
		for (String[] ad : ADS) {
			if (ad[0].equals(id)) {
				send(x, 200, "text/html; charset=utf-8", "<html><body><h1>" + ad[1] + "</h1><p>" + ad[2] + "</p></body></html>");
				return;
			}
		}
		send(x, 404, null, null);
	}

	/** While the system property stubs.ads.none is set, the ad servers have no ad: they answer 204. */
	private static boolean noAd(HttpExchange x) throws IOException {
		if (System.getProperty("stubs.ads.none") == null) {
			return false;
		}
		send(x, 204, null, null);
		return true;
	}

	/** The ads in turn. */
	private static synchronized String[] next() {
		Properties p = System.getProperties();
		int served = (Integer) p.getOrDefault(KEY + ".served", 0);
		p.put(KEY + ".served", served + 1);
		return ADS[served % ADS.length];
	}

	private static String image(String[] ad) {
		return "http://ads.example/img/ad/" + ad[0] + ".png";
	}

	private static String landing(String[] ad) {
		return "http://ads.example/ad/page/" + ad[0];
	}

	private static void send(HttpExchange x, int status, String type, String text) throws IOException {
		if (text == null) {
			x.sendResponseHeaders(status, -1);
		} else {
			byte[] body = text.getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(status, body.length);
			x.getResponseBody().write(body);
		}
		x.close();
	}
}
