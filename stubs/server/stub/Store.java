/*
 * Part of the backend stand-in: its state, in memory, seeded from stubs/data/seed.json (a table a
 * key, a row an object); every change a call makes shows in later answers.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Store {
	private static final Map<String, List<JsonObject>> TABLES = new HashMap<>();
	private static final Map<String, byte[]> UPLOADS = new HashMap<>();
	private static final Map<String, Integer> LAST_IDS = new HashMap<>();

	private Store() {
	}

	static void load() {
		try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
			JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
			for (Map.Entry<String, JsonElement> table : root.entrySet()) {
				List<JsonObject> rows = table(table.getKey());
				for (JsonElement row : table.getValue().getAsJsonArray()) {
					rows.add(row.getAsJsonObject());
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("seed.json", e);
		}
	}

	/** The rows of a table (made empty when it is new). */
	public static synchronized List<JsonObject> table(String name) {
		return TABLES.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The row with this id, or null. */
	public static JsonObject find(String table, int id) {
		for (JsonObject row : table(table)) {
			if (row.has("id") && row.get("id").getAsInt() == id) {
				return row;
			}
		}
		return null;
	}

	/** The row with this id, refused with code 404 when there is none. */
	public static JsonObject get(String table, int id, String what) {
		JsonObject row = find(table, id);
		if (row == null) {
			throw new ApiError(404, what + "不存在");
		}
		return row;
	}

	/** Adds a row under the next id (never one a deleted row had) and returns it. */
	public static synchronized JsonObject insert(String table, JsonObject row) {
		int id = LAST_IDS.getOrDefault(table, 0);
		for (JsonObject other : table(table)) {
			id = Math.max(id, other.has("id") ? other.get("id").getAsInt() : 0);
		}
		row.addProperty("id", id + 1);
		LAST_IDS.put(table, id + 1);
		table(table).add(row);
		return row;
	}

	/** The rows of a table whose field equals the value. */
	public static List<JsonObject> where(String table, String field, Object value) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : table(table)) {
			if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(String.valueOf(value))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** One page of rows (page counts from 1). */
	public static <T> List<T> page(List<T> rows, int page, int pageSize) {
		int from = Math.max(0, (page - 1) * pageSize);
		return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + pageSize, rows.size())));
	}

	/** The signed-in user: by user_id, uid or token; null when there is none. */
	public static JsonObject signedIn(Req req) {
		int id = req.num("user_id", req.num("uid", -1));
		JsonObject user = id > 0 ? find("users", id) : null;
		if (user == null && req.str("token") != null) {
			List<JsonObject> byToken = where("users", "token", req.str("token"));
			user = byToken.isEmpty() ? null : byToken.get(0);
		}
		return user;
	}

	/** The signed-in user, refused with code 401 when there is none. */
	public static JsonObject user(Req req) {
		JsonObject user = signedIn(req);
		if (user == null) {
			throw new ApiError(401, "请先登录");
		}
		return user;
	}

	/** Keeps an uploaded file and returns the URL it is served back at. */
	public static synchronized String saveUpload(byte[] data) {
		String name = "u" + (UPLOADS.size() + 1) + ".jpg";
		UPLOADS.put(name, data);
		return "http://app.example/uploads/" + name;
	}

	static synchronized byte[] upload(String name) {
		return UPLOADS.get(name);
	}

	/** A copy of a list of rows as a JSON array. */
	public static JsonArray array(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		rows.forEach(array::add);
		return array;
	}

	/** A row's id. */
	public static int id(JsonObject row) {
		return num(row, "id");
	}

	/** A row's number field, 0 when the row or field is missing. */
	public static int num(JsonObject row, String field) {
		return row != null && row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsInt() : 0;
	}

	/** A row's text field, "" when the row or field is missing. */
	public static String str(JsonObject row, String field) {
		return row != null && row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
	}

	/** Now, in seconds, as the rows keep times. */
	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** Adds points to a user's score. */
	public static void addScore(JsonObject user, int points) {
		user.addProperty("score", num(user, "score") + points);
	}

	/** A plain HTML page. */
	public static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body>" + body + "</body></html>";
	}
}
