/*
 * Stand-in for the publisher's server (games.example), which can't be had here: a small working
 * replacement on 127.0.0.1, started in-process, at the address of the apponly.server setting
 * (ApponlyUtil reads the same one). It answers ApponlyUtil's game-list and update requests from
 * catalogue.json beside it, and serves the icons and packages that its answers link to.
 */
package apponly.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApponlyServer {
	private static HttpServer server;
	private static String base;

	/** Starts the server once, at the setting's port, or at a free one that then becomes the setting. */
	public static synchronized String start() throws IOException {
		if (server == null) {
			String setting = System.getProperty("apponly.server");
			int port = setting == null ? 0 : URI.create(setting).getPort();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			base = "http://127.0.0.1:" + server.getAddress().getPort();
			System.setProperty("apponly.server", base);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					answer(exchange);
				}
			});
			server.start();
		}
		return base;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		byte[] body;
		String type = "application/json";
		try {
			if (path.equals("/interface/game/list/")) {
				body = gameList(query.get("package")).toString().getBytes("UTF-8");
			} else if (path.equals("/interface/game/update/")) {
				body = update(query.get("package"), query.get("vercode")).toString().getBytes("UTF-8");
			} else if (path.startsWith("/files/") && path.indexOf('/', 7) < 0) {
				body = read(path.substring(7));
				type = "application/octet-stream";
			} else {
				body = null;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}

	/** Every game of the catalogue but the asking one, with links to this server's files. */
	private static JSONObject gameList(String asking) throws IOException, JSONException {
		JSONArray catalogue = catalogue().getJSONArray("games");
		JSONArray games = new JSONArray();
		for (int i = 0; i < catalogue.length(); i++) {
			JSONObject entry = catalogue.getJSONObject(i);
			if (!entry.getString("id").equals(asking)) {
				games.put(new JSONObject().put("id", entry.getString("id"))
						.put("title", entry.getString("title"))
						.put("desc", entry.getString("desc"))
						.put("icon_url", base + "/files/" + entry.getString("icon"))
						.put("download_url", base + "/files/" + entry.getString("download")));
			}
		}
		return new JSONObject().put("result", games.length()).put("games", games);
	}

	/** result 1 with the newest version's desc and link when the asking version is older, else 0. */
	private static JSONObject update(String asking, String versionCode) throws IOException, JSONException {
		JSONObject newest = catalogue().getJSONObject("versions").optJSONObject(String.valueOf(asking));
		int version;
		try {
			version = Integer.parseInt(versionCode);
		} catch (NumberFormatException e) {
			version = Integer.MAX_VALUE;
		}
		if (newest == null || version >= newest.getInt("version_code")) {
			return new JSONObject().put("result", 0);
		}
		return new JSONObject().put("result", 1).put("desc", newest.getString("desc"))
				.put("download_url", base + "/files/" + newest.getString("download"));
	}

	private static JSONObject catalogue() throws IOException, JSONException {
		return new JSONObject(new String(read("catalogue.json"), "UTF-8"));
	}

	private static byte[] read(String name) throws IOException {
		InputStream in = ApponlyServer.class.getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return query;
	}
}
