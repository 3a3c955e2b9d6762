/* Part of the backend stand-in: the JSON envelope {"code":200,"msg":...,"data":...,"ext":{...}}. */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Reply {
	private static final Gson GSON = new GsonBuilder().serializeNulls().create();
	private final JsonObject body = new JsonObject();
	private final JsonObject ext = new JsonObject();

	private Reply(int code, String msg) {
		body.addProperty("code", code);
		body.addProperty("msg", msg);
	}

	public static Reply ok(String msg, Object data) {
		Reply reply = new Reply(200, msg);
		reply.body.add("data", GSON.toJsonTree(data));
		return reply;
	}

	public static Reply error(int code, String msg) {
		return new Reply(code, msg);
	}

	public Reply ext(String key, Object value) {
		ext.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
		return this;
	}

	String json() {
		if (body.get("code").getAsInt() == 200) {
			body.add("ext", ext);
		}
		return GSON.toJson(body);
	}
}
