// Server replacement, the stand-in for the app's server, which is not available: its in-memory tables.
package cn.galdedex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory state of the server replacement: tables of JSON objects, seeded from JSON files on
 * the class path beside this class (top-level arrays become tables, top-level objects settings).
 */
public class Db {

	public static final int PAGE_SIZE = 20;

	private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
	private final Map<String, JsonObject> settings = new HashMap<String, JsonObject>();
	/** New ids count from here, above the seed ids. */
	private int lastId = 100000;

	Db() {
		load("core.json");
	}

	/** Adds the tables and settings of a seed file. */
	void load(String resource) {
		try (InputStream in = Db.class.getResourceAsStream(resource)) {
			JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
					.getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
				if (entry.getValue().isJsonArray()) {
					for (JsonElement row : entry.getValue().getAsJsonArray()) {
						table(entry.getKey()).add(row.getAsJsonObject());
					}
				} else if (entry.getValue().isJsonObject()) {
					settings.put(entry.getKey(), entry.getValue().getAsJsonObject());
				}
			}
		} catch (IOException | NullPointerException e) {
			throw new IllegalStateException("seed " + resource + " unreadable", e);
		}
	}

	public List<JsonObject> table(String name) {
		List<JsonObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JsonObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	public JsonObject setting(String name) {
		return settings.get(name);
	}

	/** The rows of a table whose key holds the value. */
	public List<JsonObject> where(String table, String key, String value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject row : table(table)) {
			if (value != null && value.equals(str(row, key))) {
				found.add(row);
			}
		}
		return found;
	}

	/** The first row of a table whose key holds the value, or null. */
	public JsonObject find(String table, String key, String value) {
		List<JsonObject> found = where(table, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The first row of a table whose key holds the value; a refusal with the message when none does. */
	public JsonObject get(String table, String key, String value, String refusal) {
		JsonObject row = find(table, key, value);
		if (row == null) {
			throw new ShopServer.Failure(refusal);
		}
		return row;
	}

	/** The user's row of a table whose key holds the value; a refusal with the message when the user has none. */
	public JsonObject owned(String table, String key, String value, JsonObject user, String refusal) {
		JsonObject row = find(table, key, value);
		if (row == null || !str(user, "userId").equals(str(row, "userId"))) {
			throw new ShopServer.Failure(refusal);
		}
		return row;
	}

	/** The user of a member call; a refusal when the app sends no known user. */
	public JsonObject user(String userId) {
		return get("users", "userId", userId, "请先登录");
	}

	/** A new id, unique in this server. */
	public String newId(String prefix) {
		return prefix + (++lastId);
	}

	/** The web page (help pages, the voice page) under a path, or null. */
	String page(String path) {
		return str(settings.get("pages"), path);
	}

	/** The value of a key as a string, or null when absent or JSON null. */
	public static String str(JsonObject row, String key) {
		JsonElement value = row.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	public static double num(JsonObject row, String key) {
		String value = str(row, key);
		return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
	}

	/** A copy of the row with only the given keys. */
	public static JsonObject pick(JsonObject row, String... keys) {
		JsonObject copy = new JsonObject();
		for (String key : keys) {
			if (row.has(key)) {
				copy.add(key, row.get(key).deepCopy());
			}
		}
		return copy;
	}

	/** The 1-based page of a list, PAGE_SIZE rows each. */
	public static <T> List<T> page(List<T> rows, int page) {
		int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
		return rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
	}

	/** Kilometres between two "longitude,latitude" strings; -1 when either is unknown. */
	public static double distance(String from, String to) {
		if (from == null || to == null || !from.contains(",") || !to.contains(",")) {
			return -1;
		}
		String[] a = from.split(","), b = to.split(",");
		double lng1 = Math.toRadians(Double.parseDouble(a[0])), lat1 = Math.toRadians(Double.parseDouble(a[1]));
		double lng2 = Math.toRadians(Double.parseDouble(b[0])), lat2 = Math.toRadians(Double.parseDouble(b[1]));
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}
}
