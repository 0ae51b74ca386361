/*
 * Stand-in for the outside servers the app calls, which can't be reached here:
 * - the ad server (com.admixer.Common's address): house-ad requests and click reports, AdPack requests,
 *   answered from stubs/inventory.json by the request's key and ad shape, in the
 *   {"error_code", "error_msg", "body"} envelope; an unknown key or shape gets a non-zero error_code;
 * - YouTube's thumbnail host: GET /vi/<id>/mqdefault.jpg answers a JPEG drawn for that id, other paths 404.
 * The code keeps its addresses: start() points the JVM's proxy setting (http.proxyHost/Port) at this server.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class StubServer {
	static final String AD_HOST = "ad.admixer.co.kr";
	static final String THUMBNAIL_HOST = "i1.ytimg.com";
	static final Pattern THUMBNAIL_PATH = Pattern.compile("/vi/([\\w-]+)/mqdefault\\.jpg");

	/** Every request served, as "host path?query", oldest first. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	static HttpServer server;
	static JSONObject inventory;

	/** Starts the server once and sends the JVM's plain-HTTP traffic to it; returns its port. */
	public static synchronized int start() throws Exception {
		if (server == null) {
			System.setProperty("java.awt.headless", "true");
			inventory = new JSONObject(new String(Files.readAllBytes(new File("stubs/inventory.json").toPath()), "UTF-8"));
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", StubServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server.getAddress().getPort();
	}

	static void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String path = uri.getPath();
		requests.add(host + " " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
		try {
			Matcher thumbnail = THUMBNAIL_PATH.matcher(path);
			if (THUMBNAIL_HOST.equals(host) && thumbnail.matches()) {
				send(exchange, 200, "image/jpeg", thumbnail(thumbnail.group(1)));
			} else if (AD_HOST.equals(host) && (path.equals("/house/impress") || path.startsWith("/adpack/"))) {
				Map<String, String> query = query(uri.getRawQuery());
				String section = path.equals("/house/impress") ? "house" : "adpack";
				send(exchange, 200, "application/json", answer(section, query.get("ax_key"), query.get("ad_shape")));
			} else if (AD_HOST.equals(host) && path.equals("/house/click")) {
				send(exchange, 200, "application/json", envelope(0, "OK", new JSONObject()));
			} else {
				send(exchange, 404, "text/plain", "Not Found".getBytes("UTF-8"));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	static byte[] answer(String section, String key, String shape) throws Exception {
		JSONObject ads = inventory.getJSONObject(section).optJSONObject(key == null ? "" : key);
		if (ads == null)
			return envelope(101, "Unknown key : " + key, null);
		JSONObject ad = ads.optJSONObject(shape == null ? "" : shape);
		if (ad == null)
			return envelope(102, "No ad for shape : " + shape, null);
		return envelope(0, "OK", ad);
	}

	static byte[] envelope(int code, String message, JSONObject body) throws Exception {
		JSONObject reply = new JSONObject();
		reply.put("error_code", code);
		reply.put("error_msg", message);
		if (body != null)
			reply.put("body", body);
		return reply.toString().getBytes("UTF-8");
	}

	// a 320x180 picture whose colour comes from the video id, with the id written on it
	static byte[] thumbnail(String videoId) throws IOException {
		BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((videoId.hashCode() & 0xffff) / 65535f, 0.6f, 0.8f)));
		g.fillRect(0, 0, 320, 180);
		g.setColor(Color.WHITE);
		g.drawString(videoId, 20, 95);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	static Map<String, String> query(String rawQuery) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
