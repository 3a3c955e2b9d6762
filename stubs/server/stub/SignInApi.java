/* Part of the backend stand-in: sign-in by SMS code and by WeChat/QQ (User/sendCode, CodeLogin, thirdLogin). */
package stub;

import static stub.Store.addScore;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

final class SignInApi {
	/** The points the first sign-in of a day earns. */
	static final int DAILY_SCORE = 5;

	private SignInApi() {
	}

	static void register() {
		BackendServer.api("User/sendCode", req -> {
			Sms.send(req.need("mobile"));
			return Reply.ok("验证码已发送", null);
		});
		BackendServer.api("User/CodeLogin", req -> {
			String mobile = req.need("mobile");
			if (!Sms.check(mobile, req.need("code"))) {
				throw new ApiError(403, "验证码错误");
			}
			List<JsonObject> found = Store.where("users", "mobile", mobile);
			return signIn(found.isEmpty() ? register(mobile, "用户" + mobile.substring(mobile.length() - 4), "") : found.get(0));
		});
		BackendServer.api("User/thirdLogin", req -> {
			String openId = req.need("open_id");
			String platform = req.need("platform");
			JsonObject user = null;
			for (JsonObject row : Store.where("users", "open_id", openId)) {
				if (row.has("platform") && platform.equals(row.get("platform").getAsString())) {
					user = row;
				}
			}
			if (user == null) {
				user = register("", req.need("nick_name"), req.str("avatar"));
				user.addProperty("open_id", openId);
				user.addProperty("platform", platform);
			}
			return signIn(user);
		});
	}

	private static JsonObject register(String mobile, String username, String avatar) {
		JsonObject user = new JsonObject();
		user.addProperty("mobile", mobile);
		user.addProperty("username", username);
		user.addProperty("avatar", avatar == null ? "" : avatar);
		user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
		user.addProperty("score", 0);
		return Store.insert("users", user);
	}

	/** Answers the user and the points this sign-in earned: some for the first of the day, else none. */
	private static Reply signIn(JsonObject user) {
		String today = LocalDate.now().toString();
		int earned = 0;
		if (!user.has("sign_in_day") || !today.equals(user.get("sign_in_day").getAsString())) {
			earned = DAILY_SCORE;
			addScore(user, earned);
			user.addProperty("sign_in_day", today);
		}
		JsonObject data = new JsonObject();
		for (String field : new String[] {"id", "mobile", "username", "avatar", "token"}) {
			data.add(field, user.get(field));
		}
		return Reply.ok("登录成功", data).ext("score", earned);
	}
}
