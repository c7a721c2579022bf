// Server replacement, the stand-in for the app's server, which is not available: the HTTP server.
package cn.galdedex.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's server, which is not available: one HTTP server that answers every host
 * the app names, by path, with the envelope {"code":0,"msg":"","data":...} (code 1 and a message
 * on a refusal). The app reaches it through the JVM's http.proxyHost / http.proxyPort, which
 * {@link #startAsProxy()} points at it: as a proxy it tunnels the app's https requests (CONNECT)
 * to its own https side, whose certificate, made for the app's hosts by the JDK's keytool, the
 * JVM's javax.net.ssl.trustStore setting then trusts. State lives in {@link Db}, seeded from the JSON files beside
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

	/** The app's server hosts, which the https side's certificate names. */
	private static final String[] HOSTS = { "api.example", "api.shop.example", "interface.test.example",
			"interface.test.app.example", "interface.test.cardservice.example",
			"interface.test.mall.example", "interface.test.shop.example" };
	private static final String STORE_PASSWORD = "server-replacement";
	private static File keyStore;
	private static SSLContext sslContext;

	public final Db db = new Db();
	/** The endpoints asked over plain http, not through the https side: the tests check it stays empty. */
	public final Set<String> plainRequests = ConcurrentHashMap.newKeySet();
	final Views views = new Views(db);
	final Gson gson = new Gson();
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private HttpServer http;
	private HttpsServer https;
	private ServerSocket proxy;
	/** The clients' connections to the proxy, which stop closes. */
	private final Set<Socket> connections = ConcurrentHashMap.newKeySet();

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

	/** Starts the http and https sides and the proxy in front of them; returns the proxy's port. */
	public int start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", this::handle);
		https.start();
		proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(this::accept, "server replacement proxy");
		accept.setDaemon(true);
		accept.start();
		return proxy.getLocalPort();
	}

	/** Starts the server and points the JVM's http proxy and trust store settings at it. */
	public static ShopServer startAsProxy() throws IOException {
		ShopServer server = new ShopServer();
		int port = server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		return server;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		try {
			proxy.close();
			for (Socket connection : connections) {
				connection.close();
			}
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
		https.stop(0);
	}

	/** The https side's key and certificate, made and loaded once per JVM by the JDK's keytool. */
	private static synchronized SSLContext sslContext() throws IOException {
		if (sslContext == null) {
			File file = File.createTempFile("server-replacement", ".p12");
			file.delete();
			file.deleteOnExit();
			StringBuilder names = new StringBuilder();
			for (String host : HOSTS) {
				names.append(names.length() > 0 ? "," : "").append("dns:").append(host);
			}
			Process keytool = new ProcessBuilder(
					new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
					"-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD,
					"-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=server replacement", "-ext", "SAN=" + names)
					.redirectErrorStream(true).start();
			String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
			try {
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool: " + output);
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			try (InputStream in = new FileInputStream(file)) {
				KeyStore store = KeyStore.getInstance("PKCS12");
				store.load(in, STORE_PASSWORD.toCharArray());
				KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keys.init(store, STORE_PASSWORD.toCharArray());
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(keys.getKeyManagers(), null, null);
				sslContext = context;
				keyStore = file;
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
		return sslContext;
	}

	private void accept() {
		while (true) {
			try {
				Socket client = proxy.accept();
				connections.add(client);
				Thread connection = new Thread(() -> relay(client), "server replacement connection");
				connection.setDaemon(true);
				connection.start();
			} catch (IOException e) {
				return; // stopped
			}
		}
	}

	/**
	 * One client connection: a CONNECT request opens a tunnel to the https side; any other request
	 * (an absolute URI, as a proxy gets it) goes as it is to the http side.
	 */
	private void relay(Socket client) {
		try (Socket from = client) {
			InputStream in = from.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.write(b);
			}
			boolean connect = head.toString("ISO-8859-1").startsWith("CONNECT ");
			int port = (connect ? https.getAddress() : http.getAddress()).getPort();
			try (Socket to = new Socket(InetAddress.getByName("127.0.0.1"), port)) {
				if (connect) {
					from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
							.getBytes(StandardCharsets.ISO_8859_1));
				} else {
					to.getOutputStream().write(head.toByteArray());
				}
				Thread upstream = new Thread(() -> copy(in, to), "server replacement upstream");
				upstream.setDaemon(true);
				upstream.start();
				copy(to.getInputStream(), from);
			}
		} catch (IOException e) {
			// the client or the server side closed
		} finally {
			connections.remove(client);
		}
	}

	/** Copies until the input ends, then ends the output of the socket it writes to. */
	private static void copy(InputStream in, Socket to) {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				to.getOutputStream().write(buffer, 0, n);
			}
			to.shutdownOutput();
		} catch (IOException e) {
			// the other side closed
		}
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
		if (!(exchange instanceof HttpsExchange)) {
			plainRequests.add(path);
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
