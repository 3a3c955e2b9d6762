/*
 * Part of the backend stand-in: the Me tab's calls (User/userInfo, doSign, addinfo, get_device_type,
 * setAvatar, user/share_result) and the news, invite and shop pages.
 */
package stub;

import static stub.Store.addScore;
import static stub.Store.num;
import static stub.Store.str;

import com.google.gson.JsonObject;

import java.time.LocalDate;

final class MeApi {
	/** The points a check-in earns. */
	static final int SIGN_SCORE = 10;

	private MeApi() {
	}

	static void register() {
		BackendServer.api("User/userInfo", req -> {
			JsonObject user = Store.user(req);
			String today = LocalDate.now().toString();
			int earned = 0;
			if (!today.equals(str(user, "sign_in_day"))) {
				earned = SignInApi.DAILY_SCORE;
				addScore(user, earned);
				user.addProperty("sign_in_day", today);
			}
			JsonObject data = new JsonObject();
			for (String name : new String[] {"id", "mobile", "username", "avatar", "token", "score"}) {
				data.add(name, user.get(name));
			}
			return Reply.ok("获取成功", data).ext("score", earned).ext("is_sign", today.equals(str(user, "checkin_day")) ? 1 : 0);
		});
		BackendServer.api("User/doSign", req -> {
			JsonObject user = Store.user(req);
			String today = LocalDate.now().toString();
			if (today.equals(str(user, "checkin_day"))) {
				throw new ApiError(400, "今天已经签到过了");
			}
			user.addProperty("checkin_day", today);
			addScore(user, SIGN_SCORE);
			return Reply.ok("签到成功", null).ext("score", SIGN_SCORE);
		});
		BackendServer.api("User/addinfo", req -> {
			JsonObject user = Store.user(req);
			user.addProperty("alias", req.str("alias"));
			user.addProperty("registration_id", req.need("registrationId"));
			return Reply.ok("保存成功", null);
		});
		BackendServer.api("User/get_device_type", req -> {
			Store.user(req).addProperty("device", req.need("device"));
			return Reply.ok("保存成功", null);
		});
		BackendServer.api("User/setAvatar", req -> {
			JsonObject user = Store.user(req);
			Req.Upload img = req.files.get("img");
			if (img == null || img.data.length == 0) {
				throw new ApiError(400, "请选择图片");
			}
			user.addProperty("avatar", Store.saveUpload(img.data));
			JsonObject data = new JsonObject();
			data.add("avatar", user.get("avatar"));
			return Reply.ok("上传成功", data);
		});
		BackendServer.api("user/share_result", req -> {
			JsonObject row = new JsonObject();
			row.add("user_id", Store.user(req).get("id"));
			row.addProperty("mashine", req.str("mashine"));
			row.addProperty("share_type", req.need("share_type"));
			row.addProperty("status", req.num("status", 0));
			Store.insert("share_results", row);
			return Reply.ok("已记录", null);
		});
		BackendServer.page("Api2/Index/index", MeApi::newsPage);
		BackendServer.page("api2/user/share", req -> INVITE_PAGE);
		BackendServer.page("home/share/invite", req -> INVITE_PAGE);
		BackendServer.page("home/Shop/index", MeApi::shopPage);
	}

	private static final String INVITE = "http://app.example/index.php/home/share/invite";
	private static final String INVITE_PAGE = "<html><body><h3>邀请好友</h3><p>邀请好友一起读化工资讯、聊行业话题。</p>"
			+ share("qq", "QQ") + share("weixin", "微信") + share("circle", "朋友圈") + share("weibo", "微博") + "</body></html>";

	private static String share(String type, String label) {
		return "<p><button onclick=\"appshare.doshare('" + type + "','邀请你加入CIN','化工资讯与话题交流','"
				+ Images.url(100, 100, "invite") + "','" + INVITE + "')\">分享到" + label + "</button></p>";
	}

	/** The news tab: the category's articles (0: all), the topics with the user's follows, and more topics. */
	private static String newsPage(Req req) {
		int category = req.num("category_id", 0);
		JsonObject user = Store.signedIn(req);
		StringBuilder html = new StringBuilder("<html><body><h3>新闻</h3><ul>");
		for (JsonObject article : Store.table("articles")) {
			if (category == 0 || article.get("category_id").getAsInt() == category) {
				html.append("<li><a href=\"javascript:article3.article_info(").append(article.get("id").getAsInt()).append(")\">")
						.append(article.get("title").getAsString()).append("</a></li>");
			}
		}
		html.append("</ul><h3>话题</h3><ul>");
		for (JsonObject topic : Store.table("topics")) {
			int focus = 0;
			for (JsonObject row : Store.where("topic_focus", "topic_id", topic.get("id").getAsInt())) {
				focus = user != null && row.get("user_id").getAsInt() == user.get("id").getAsInt() ? 1 : focus;
			}
			html.append("<li><a href=\"javascript:article1.dolist(").append(topic.get("id").getAsInt()).append(",").append(focus).append(")\">")
					.append(topic.get("title").getAsString()).append(focus == 1 ? "（已关注）" : "").append("</a></li>");
		}
		return html.append("</ul><a href=\"javascript:mores.domore()\">更多话题</a></body></html>").toString();
	}

	/** The points shop: the user's points and what they buy. */
	private static String shopPage(Req req) {
		JsonObject user = Store.signedIn(req);
		if (user == null) {
			return "<html><body><p>请先登录</p></body></html>";
		}
		StringBuilder html = new StringBuilder("<html><body><h3>积分商城</h3><p>我的柒币：")
				.append(num(user, "score")).append("</p><ul>");
		for (JsonObject goods : Store.table("goods")) {
			html.append("<li>").append(goods.get("name").getAsString()).append(" — ").append(goods.get("price").getAsInt()).append("柒币</li>");
		}
		return html.append("</ul></body></html>").toString();
	}

}
