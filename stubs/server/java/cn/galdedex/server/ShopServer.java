// Server replacement, the stand-in for the app's server, which is not available: the HTTP server.
package cn.galdedex.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server, which is not available: one HTTP server that answers every host
 * the app names, by path, with the envelope {"code":0,"msg":"","data":...} (code 1 and a message
 * on a refusal). The app reaches it through the JVM's http.proxyHost / http.proxyPort, which
 * {@link #useAsProxy()} points at it. State lives in {@link Db}, seeded from the JSON files beside
 * this class; each *Api class answers the endpoints of one part of the app. It also serves
 * placeholder images for image URLs, uploaded files, the web pages and the update package.
 */
public class ShopServer {

	/** Answers one endpoint with the payload of a success, or throws {@link Failure}. */
	public interface Endpoint {
		Object answer(Request request);
	}

	/** A refusal with the message the app shows. */
	public static class Failure extends RuntimeException {
		public Failure(String message) {
			super(message);
		}
	}

	public final Db db = new Db();
	final Views views = new Views(db);
	final Gson gson = new Gson();
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private HttpServer http;

	public ShopServer() {
		new StartApi(this);
		new MallApi(this);
		new ActivityApi(this);
		new GoodsApi(this);
		new OrderApi(this);
		new AfterSaleApi(this);
		new AccountApi(this);
		new MineApi(this);
		new SettingsApi(this);
	}

	/** Registers an endpoint under its path after "/rest/". */
	void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** Serves bytes under a path (uploads, the update package). */
	void serve(String path, byte[] content) {
		files.put(path, content);
	}

	public int start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	/** Starts the server and points the JVM's http proxy setting at it. */
	public static ShopServer startAsProxy() throws IOException {
		ShopServer server = new ShopServer();
		int port = server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return server;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			int rest = path.indexOf("/rest/");
			if (rest >= 0) {
				answerRest(exchange, path.substring(rest + "/rest/".length()));
			} else if (files.containsKey(path)) {
				send(exchange, 200, contentType(path), files.get(path));
			} else if (db.page(path.substring(1)) != null) {
				send(exchange, 200, "text/html; charset=UTF-8",
						db.page(path.substring(1)).getBytes(StandardCharsets.UTF_8));
			} else if (path.matches(".*\\.(png|jpg|jpeg|gif)$")) {
				send(exchange, 200, "image/png", placeholder(path));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} finally {
			exchange.close();
		}
	}

	private void answerRest(HttpExchange exchange, String path) throws IOException {
		Endpoint endpoint = endpoints.get(path);
		if (endpoint == null) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		JsonObject reply = new JsonObject();
		try {
			Object data = endpoint.answer(new Request(exchange));
			reply.addProperty("code", 0);
			reply.addProperty("msg", "");
			reply.add("data", data == null ? JsonNull.INSTANCE
					: data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
		} catch (Failure f) {
			reply.addProperty("code", 1);
			reply.addProperty("msg", f.getMessage());
			reply.add("data", JsonNull.INSTANCE);
		}
		send(exchange, 200, "application/json; charset=UTF-8",
				reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String contentType(String path) {
		return path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
	}

	/** A small solid picture whose colour follows the path, so that pictures tell apart. */
	private static byte[] placeholder(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.35f, 0.95f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
