/*
 * Part of the backend stand-in: topics, who follows them, moderator applications, a topic's posts,
 * the suggested topic, reading one's notices; the topic list, search and essay pages.
 */
package stub;

import static stub.Store.id;
import static stub.Store.num;
import static stub.Store.html;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class TopicsApi {
	private static final Gson GSON = new Gson();

	private TopicsApi() {
	}

	static void register() {
		BackendServer.api("Topic/focus", req -> {
			int uid = id(Store.user(req));
			int tid = id(Store.get("topics", req.num("topic_id", 0), "话题"));
			Store.table("topic_focus").removeIf(f -> num(f, "user_id") == uid && num(f, "topic_id") == tid);
			if (req.num("is_focus", 1) == 0) {
				return Reply.ok("已取消关注", null);
			}
			JsonObject focus = new JsonObject();
			focus.addProperty("user_id", uid);
			focus.addProperty("topic_id", tid);
			Store.table("topic_focus").add(focus);
			return Reply.ok("关注成功", null);
		});
		BackendServer.api("Topic/topicInfo", req -> Reply.ok("获取成功", topic(Store.get("topics", req.num("id", 0), "话题"), req.num("user_id", -1))));
		BackendServer.api("Topic/applyForumer", req -> {
			int uid = id(Store.user(req));
			JsonObject topic = Store.get("topics", req.num("tid", 0), "话题");
			int status = applyStatus(id(topic), uid);
			if (status != -1) {
				throw new ApiError(400, status == 0 ? "您的申请正在审核中" : "您已经是本版版主");
			}
			JsonObject apply = new JsonObject();
			apply.addProperty("user_id", uid);
			apply.addProperty("tid", id(topic));
			for (String field : new String[] {"remark", "qq", "mobile"}) {
				apply.addProperty(field, req.need(field));
			}
			apply.addProperty("status", 0);
			Store.insert("forumer_applies", apply);
			return Reply.ok("申请已提交，请等待审核", null);
		});
		BackendServer.api("Topic/postList", req -> Reply.ok("获取成功", Store.array(Store.page(posts(req), req.num("page", 1), req.num("page_size", 10)))));
		BackendServer.page("Api2/topic/postList/display/1", req -> {
			StringBuilder list = new StringBuilder("<ul>");
			for (JsonObject post : posts(req)) {
				list.append("<li><a href='#' onclick='topic_article.article_info(").append(id(post)).append(")'>")
						.append(post.get("title").getAsString()).append("</a> ").append(post.get("user_name").getAsString()).append("</li>");
			}
			return html("文章", list.append("</ul>").toString());
		});
		BackendServer.api("user/messageRead", req -> {
			for (JsonObject notice : Store.where("notices", "user_id", id(Store.user(req)))) {
				notice.addProperty("is_read", 1);
			}
			return Reply.ok("已读", null);
		});
		BackendServer.api("topic/feedback", req -> {
			int uid = id(Store.user(req));
			for (JsonObject topic : Store.table("topics")) {
				if (!focused(id(topic), uid)) {
					JsonArray data = new JsonArray();
					data.add(topic(topic, uid));
					return Reply.ok("获取成功", data);
				}
			}
			throw new ApiError(404, "暂无推荐话题");
		});
		BackendServer.page("home/Topic/getlist", req -> {
			int uid = tokenUser(req);
			StringBuilder list = new StringBuilder("<ul>");
			for (JsonObject topic : Store.table("topics")) {
				JsonObject row = topic(topic, uid);
				list.append("<li><a href='#' onclick='topiclist.startTopic(").append(id(row)).append(", ").append(num(row, "is_focus")).append(")'>")
						.append(row.get("title").getAsString()).append("</a> ").append(num(row, "focus_count")).append("人已关注")
						.append(num(row, "is_focus") == 1 ? " 已关注" : "").append("</li>");
			}
			return html("添加关注", list.append("</ul>").toString());
		});
		BackendServer.page("home/search/index", req -> search(req.str("keyword") == null ? "" : req.str("keyword").trim(), tokenUser(req)));
	}

	/** A topic as the lists and its page show it, for this user (-1: none). */
	static JsonObject topic(JsonObject topic, int uid) {
		int tid = id(topic);
		LocalDate today = LocalDate.now();
		JsonObject row = topic.deepCopy();
		row.addProperty("focus_count", Store.where("topic_focus", "topic_id", tid).size());
		List<JsonObject> posts = Store.where("posts", "tid", tid);
		int todayPosts = 0;
		int todayComments = 0;
		for (JsonObject post : posts) {
			todayPosts += on(post, today);
			for (JsonObject comment : Store.where("post_comments", "pid", id(post))) {
				todayComments += on(comment, today);
			}
		}
		row.addProperty("post_count", posts.size());
		row.addProperty("today_post_count", todayPosts);
		row.addProperty("today_post_comment", todayComments);
		row.addProperty("is_focus", focused(tid, uid) ? 1 : 0);
		row.addProperty("apply_status", applyStatus(tid, uid));
		return row;
	}

	/** The user's unread notices. */
	static int unread(int uid) {
		int count = 0;
		for (JsonObject notice : Store.where("notices", "user_id", uid)) {
			count += num(notice, "is_read") == 0 ? 1 : 0;
		}
		return count;
	}

	/** A topic's posts, pinned first, then newest first; by title, and of a topic_type, when asked. */
	private static List<JsonObject> posts(Req req) {
		JsonObject topic = Store.get("topics", req.num("tid", 0), "话题");
		String title = req.str("title");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject post : Store.where("posts", "tid", id(topic))) {
			int type = post.has("topic_type") ? num(post, "topic_type") : num(topic, "topic_type");
			if ((title == null || post.get("title").getAsString().contains(title)) && (req.str("topic_type") == null || req.num("topic_type", 0) == type)) {
				JsonObject writer = Store.find("users", num(post, "user_id"));
				JsonObject row = post.deepCopy();
				row.addProperty("topic_type", type);
				row.addProperty("topic_title", topic.get("title").getAsString());
				row.addProperty("user_name", writer == null ? "" : writer.get("username").getAsString());
				row.addProperty("avatar", writer == null ? "" : writer.get("avatar").getAsString());
				row.addProperty("likecount", num(post, "likecount"));
				row.addProperty("pcounts", Store.where("post_comments", "pid", id(post)).size());
				row.add("cover", post.get("pics"));
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparingInt((JsonObject row) -> num(row, "is_top")).thenComparingLong(row -> row.get("utime").getAsLong())
				.thenComparingInt(Store::id).reversed());
		return rows;
	}

	/** -1 no application, 0 pending, 1 passed (a moderator of the topic). */
	private static int applyStatus(int tid, int uid) {
		for (JsonObject moderator : Store.where("moderators", "topic_id", tid)) {
			if (num(moderator, "user_id") == uid) {
				return 1;
			}
		}
		for (JsonObject apply : Store.where("forumer_applies", "tid", tid)) {
			if (num(apply, "user_id") == uid) {
				return num(apply, "status");
			}
		}
		return -1;
	}

	private static boolean focused(int tid, int uid) {
		for (JsonObject focus : Store.where("topic_focus", "topic_id", tid)) {
			if (num(focus, "user_id") == uid) {
				return true;
			}
		}
		return false;
	}

	private static String search(String keyword, int uid) {
		StringBuilder body = new StringBuilder();
		if (keyword.isEmpty()) {
			return html("搜索", "<p>请输入关键字</p>");
		}
		section(body, "话题");
		for (JsonObject topic : Store.table("topics")) {
			if (has(topic, "title", keyword)) {
				link(body, "topics1.topic_info(" + id(topic) + ", " + (focused(id(topic), uid) ? 1 : 0) + ")", topic.get("title").getAsString());
			}
		}
		section(body, "帖子");
		for (JsonObject post : Store.table("posts")) {
			if (has(post, "title", keyword)) {
				link(body, "topics.topic_detail(" + id(post) + ", " + js(post, "title") + ")", post.get("title").getAsString());
			}
		}
		section(body, "文章");
		for (JsonObject article : Store.table("articles")) {
			if (has(article, "title", keyword)) {
				link(body, "articles.article_detail(" + id(article) + ", " + js(article, "title") + ")", article.get("title").getAsString());
			}
		}
		section(body, "化工号");
		for (JsonObject media : Store.table("media")) {
			if (has(media, "media_name", keyword)) {
				boolean focus = false;
				for (JsonObject follow : Store.where("media_focus", "media_id", id(media))) {
					focus |= num(follow, "user_id") == uid;
				}
				link(body, "medias.media_detail(\"" + id(media) + "\", " + (focus ? 1 : 0) + ")", media.get("media_name").getAsString());
			}
		}
		section(body, "发现");
		for (JsonObject found : Store.table("found")) {
			if (has(found, "title", keyword)) {
				String cate = found.get("cate").getAsString().toLowerCase();
				link(body, cate + "s." + cate + "_detail(" + id(found) + ", " + js(found, "title") + ")", found.get("title").getAsString());
			}
		}
		return html("搜索：" + keyword, body.toString());
	}

	private static void section(StringBuilder body, String name) {
		body.append("<h3>").append(name).append("</h3>");
	}

	private static void link(StringBuilder body, String call, String text) {
		body.append("<p><a href='#' onclick='").append(call).append("'>").append(text).append("</a></p>");
	}

	private static boolean has(JsonObject row, String field, String keyword) {
		return row.has(field) && row.get(field).getAsString().contains(keyword);
	}

	/** A field as a JavaScript string, safe inside a single-quoted attribute. */
	private static String js(JsonObject row, String field) {
		return GSON.toJson(row.get(field).getAsString());
	}

	private static int tokenUser(Req req) {
		JsonObject user = Store.signedIn(req);
		return user == null ? -1 : id(user);
	}

	private static int on(JsonObject row, LocalDate day) {
		return Instant.ofEpochSecond(row.get("ctime").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate().equals(day) ? 1 : 0;
	}

}
