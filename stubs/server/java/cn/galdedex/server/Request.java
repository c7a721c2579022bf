// Server replacement, the stand-in for the app's server, which is not available: one request's parameters.
package cn.galdedex.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One request to the server replacement: its parameters from the query, a form or a multipart body. */
public class Request {

	private final Map<String, String> params = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	Request(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query);
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ShopServer.readAll(exchange.getRequestBody());
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()));
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** The parameter, or null when the app did not send it. */
	public String get(String name) {
		return params.get(name);
	}

	/** The parameter, or "" when the app did not send it. */
	public String text(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	/** The page asked for; lists start at page 1, which is also the page when the app sends none. */
	public int page() {
		int page;
		try {
			page = Integer.parseInt(text("page").trim());
		} catch (NumberFormatException e) {
			return 1;
		}
		if (page < 1) {
			throw new ShopServer.Failure("没有第" + page + "页");
		}
		return page;
	}

	/** The bytes of an uploaded file part, or null. */
	public byte[] file(String name) {
		return files.get(name);
	}

	private void parseForm(String form) {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		// ISO-8859-1 keeps one char per byte, so file bytes survive the round trip
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attribute(headers, "name");
			if (name == null) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (attribute(headers, "filename") != null) {
				files.put(name, bytes);
			} else {
				params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String headers, String key) {
		int at = headers.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + key.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}
}
