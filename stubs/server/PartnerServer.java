// Stand-in for the partner hosts: the live-room list of www.kktv1.com (/CDN/output/.../start-N_offset-M_.../json.js) and the partner apps' packages (kktv.apk, player_app.apk); served on ContentServer's 127.0.0.1:80.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PartnerServer {

	/** The live rooms: nickname and viewers; the room id is 10001 plus the index. */
	static final String[][] ROOMS = {
		{"小雨", "1203"}, {"阿紫", "986"}, {"晴天", "875"}, {"米粒", "842"}, {"糖糖", "790"}, {"七七", "733"},
		{"月半", "701"}, {"桃子", "688"}, {"夏夏", "654"}, {"可乐", "612"}, {"安安", "598"}, {"豆豆", "577"},
		{"小鹿", "543"}, {"芒果", "521"}, {"花卷", "498"}, {"丸子", "476"}, {"柚子", "455"}, {"布丁", "432"},
		{"西西", "410"}, {"果果", "398"}, {"甜心", "376"}, {"小熊", "354"}, {"樱桃", "331"}, {"奶茶", "309"},
		{"星星", "287"}, {"朵朵", "265"}, {"泡泡", "243"}, {"琪琪", "221"}, {"乐乐", "199"}, {"悠悠", "177"},
	};
	private static final Pattern PAGE = Pattern.compile("start-(\\d+)_offset-(\\d+)");

	/** Adds the partner paths to ContentServer's server; ContentServer.start() calls it once. */
	static void register() {
		ContentServer.addContext("/CDN/output/", PartnerServer::rooms);
		ContentServer.addContext("/Share/download/", PartnerServer::apk);
		ContentServer.addContext("/player_app.apk", PartnerServer::apk);
	}

	/** The rooms from start, at most offset of them; the system property stubs.partner.rooms (set by a test) serves only that many rooms. */
	private static void rooms(HttpExchange x) throws IOException {
		int count = Integer.getInteger("stubs.partner.rooms", ROOMS.length);
		Matcher m = PAGE.matcher(x.getRequestURI().getPath());
		if (!m.find()) {
			send(x, 404, null, null);
			return;
		}
		int start = Integer.parseInt(m.group(1));
		List<String> rooms = new ArrayList<String>();
		for (int i = start; i < count && i < start + Integer.parseInt(m.group(2)); i++) {
			rooms.add("{\"roomId\":" + (10001 + i) + ",\"nickname\":\"" + ROOMS[i][0] + "\",\"onlineCount\":" + ROOMS[i][1]
					+ ",\"poster_path_272\":\"http://www.kktv1.com/img/room/" + (10001 + i) + ".png\"}");
		}
		send(x, 200, "application/json; charset=utf-8", "{\"roomList\":[" + String.join(",", rooms) + "]}");
	}

	/** A placeholder package file. */
	private static void apk(HttpExchange x) throws IOException {
		// Only the text "APK" and the request path come back under the package content type, so a
		// client that unpacks or installs the download gets no valid archive, unlike a real .apk
		// file, which is a ZIP archive.
		send(x, 200, "application/vnd.android.package-archive", "APK " + x.getRequestURI().getPath());
	}

	private static void send(HttpExchange x, int code, String type, String body) throws IOException {
		byte[] bytes = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
		if (type != null) {
			x.getResponseHeaders().set("Content-Type", type);
		}
		x.sendResponseHeaders(code, bytes == null ? -1 : bytes.length);
		if (bytes != null) {
			x.getResponseBody().write(bytes);
		}
		x.close();
	}
}
