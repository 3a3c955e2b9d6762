/*
 * Part of the backend stand-in: a post's comments, likes, collects, votes, grades and moderation,
 * the topic list and moderators, and signing a web page in by QR code (a code the web page shows
 * is a row of table qrlogins, user_id 0 until a signed-in user scans it). Likes, collects, votes and
 * grades are rows of post_likes, comment_likes, post_collects, post_votes and grades.
 */
package stub;

import static stub.Store.id;
import static stub.Store.num;
import static stub.Store.str;
import static stub.Store.now;
import static stub.Store.addScore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PostDetailApi {
	/** The points a comment earns its writer (taken back when it is deleted). */
	static final int COMMENT_SCORE = 2;

	private PostDetailApi() {
	}

	static void register() {
		BackendServer.api("Topic/commentList", req -> {
			JsonObject post = Store.get("posts", req.num("post_id", 0), "帖子");
			List<JsonObject> rows = new ArrayList<>();
			int floor = 0;
			for (JsonObject c : Store.where("post_comments", "pid", id(post))) {
				JsonObject row = c.deepCopy();
				row.addProperty("floor_id", (++floor) + "楼");
				if (req.num("is_poster", 0) == 0 || num(c, "user_id") == num(post, "user_id")) {
					rows.add(row);
				}
			}
			if (req.num("sort", 1) == 0) {
				Collections.reverse(rows);
			}
			int userId = req.num("user_id", -1);
			JsonArray data = new JsonArray();
			for (JsonObject row : Store.page(rows, req.num("page", 1), req.num("page_size", 10))) {
				JsonObject writer = Store.find("users", num(row, "user_id"));
				JsonObject answered = Store.find("post_comments", num(row, "comment_id"));
				JsonObject answeredWriter = answered == null ? null : Store.find("users", num(answered, "user_id"));
				row.addProperty("uid", num(row, "user_id"));
				row.addProperty("username", str(writer, "username"));
				row.addProperty("useravatar", str(writer, "avatar"));
				row.addProperty("busername", str(answeredWriter, "username"));
				row.addProperty("bcomment", str(answered, "comment"));
				row.addProperty("admire_count", Store.where("comment_likes", "comment_id", id(row)).size());
				row.addProperty("is_admire", liked("comment_likes", "comment_id", id(row), userId) ? 1 : 0);
				row.addProperty("is_forumer", level(num(post, "tid"), num(row, "user_id")));
				data.add(row);
			}
			return Reply.ok("获取成功", data);
		});
		BackendServer.api("Topic/comment", req -> {
			JsonObject user = Store.user(req);
			JsonObject post = Store.get("posts", req.num("post_id", 0), "帖子");
			String text = req.need("comment");
			JsonObject answered = null;
			if (req.num("comment_id", 0) != 0) {
				answered = Store.get("post_comments", req.num("comment_id", 0), "评论");
			}
			JsonObject c = new JsonObject();
			c.addProperty("pid", id(post));
			c.addProperty("user_id", id(user));
			c.addProperty("comment", text);
			c.addProperty("ctime", now());
			c.addProperty("comment_id", answered == null ? 0 : id(answered));
			c.add("pics", new JsonArray());
			Store.insert("post_comments", c);
			addScore(user, COMMENT_SCORE);
			int to = answered == null ? num(post, "user_id") : num(answered, "user_id");
			if (to != id(user)) {
				JsonObject n = notice(to, 2);
				n.addProperty("username", str(user, "username"));
				n.addProperty("avatar", str(user, "avatar"));
				n.addProperty("topic_name", str(post, "title"));
				n.addProperty("comment_content", text);
				n.addProperty("topic_content", answered == null ? str(post, "content") : str(answered, "comment"));
				n.addProperty("is_replay", 0);
				n.addProperty("topic_id", id(post));
				n.addProperty("comment_id", id(c));
			}
			if (answered != null) {
				for (JsonObject n : Store.where("notices", "comment_id", id(answered))) {
					if (num(n, "user_id") == id(user)) {
						n.addProperty("is_replay", 1);
					}
				}
			}
			return Reply.ok("评论成功", null).ext("score", COMMENT_SCORE);
		});
		BackendServer.api("Topic/admire", req -> {
			JsonObject user = Store.user(req);
			JsonObject post = Store.get("posts", req.num("post_id", 0), "帖子");
			boolean comment = req.num("comment_id", 0) != 0;
			JsonObject row = comment ? Store.get("post_comments", req.num("comment_id", 0), "评论") : post;
			String table = comment ? "comment_likes" : "post_likes";
			String key = comment ? "comment_id" : "post_id";
			if (liked(table, key, id(row), id(user))) {
				throw new ApiError(400, "您已经赞过了");
			}
			JsonObject like = new JsonObject();
			like.addProperty("user_id", id(user));
			like.addProperty(key, id(row));
			Store.table(table).add(like);
			if (!comment) {
				row.addProperty("likecount", num(row, "likecount") + 1);
			}
			return Reply.ok("点赞成功", null);
		});
		BackendServer.api("Topic/collect", req -> {
			JsonObject user = Store.user(req);
			JsonObject post = Store.get("posts", req.num("topic_id", 0), "帖子");
			Store.table("post_collects").removeIf(r -> num(r, "user_id") == id(user) && num(r, "post_id") == id(post));
			if (req.num("is_collect", 1) == 0) {
				return Reply.ok("已取消收藏", null);
			}
			JsonObject row = new JsonObject();
			row.addProperty("user_id", id(user));
			row.addProperty("post_id", id(post));
			row.addProperty("ctime", now());
			Store.table("post_collects").add(row);
			return Reply.ok("收藏成功", null);
		});
		BackendServer.api("Topic/doVote", req -> {
			JsonObject user = Store.user(req);
			JsonObject post = Store.get("posts", req.num("post_id", 0), "帖子");
			JsonObject option = null;
			int total = 0;
			for (JsonElement e : post.getAsJsonArray("vote")) {
				total += num(e.getAsJsonObject(), "vote_count");
				if (num(e.getAsJsonObject(), "option_id") == req.num("option_id", 0)) {
					option = e.getAsJsonObject();
				}
			}
			if (option == null) {
				throw new ApiError(404, "选项不存在");
			}
			if (liked("post_votes", "post_id", id(post), id(user))) {
				throw new ApiError(400, "您已经投过票了");
			}
			JsonObject vote = new JsonObject();
			vote.addProperty("user_id", id(user));
			vote.addProperty("post_id", id(post));
			vote.addProperty("option_id", num(option, "option_id"));
			Store.table("post_votes").add(vote);
			option.addProperty("vote_count", num(option, "vote_count") + 1);
			for (JsonElement e : post.getAsJsonArray("vote")) {
				JsonObject o = e.getAsJsonObject();
				o.addProperty("vote_percent", Math.round(num(o, "vote_count") * 100f / (total + 1)));
			}
			return Reply.ok("投票成功", null);
		});
		BackendServer.api("Topic/deletecomment", req -> {
			JsonObject user = Store.user(req);
			if (req.num("is_topic", 0) == 1) {
				JsonObject post = Store.get("posts", req.num("id", 0), "帖子");
				if (num(post, "user_id") != id(user)) {
					throw new ApiError(403, "只能删除自己的帖子");
				}
				removePost(post);
				addScore(user, -PostsApi.POST_SCORE);
				return Reply.ok("删除成功", null).ext("score", -PostsApi.POST_SCORE);
			}
			JsonObject c = Store.get("post_comments", req.num("comment_id", 0), "评论");
			if (req.num("is_host", 0) == 1) {
				JsonObject post = Store.get("posts", num(c, "pid"), "帖子");
				if (level(num(post, "tid"), id(user)) == 0) {
					throw new ApiError(403, "您不是本版版主，无权操作");
				}
			} else if (num(c, "user_id") != id(user)) {
				throw new ApiError(403, "只能删除自己的评论");
			}
			Store.table("post_comments").remove(c);
			JsonObject writer = Store.find("users", num(c, "user_id"));
			if (writer != null) {
				addScore(writer, -COMMENT_SCORE);
			}
			return Reply.ok("删除成功", null).ext("score", writer == user ? -COMMENT_SCORE : 0);
		});
		BackendServer.api("Topic/doPost", req -> {
			JsonObject user = Store.user(req);
			JsonObject post = moderated(req, user);
			int type = req.num("do_type", -1);
			boolean cancel = req.num("is_cancel", 0) == 1;
			String done;
			if (type == 0) {
				post.addProperty("is_top", cancel ? 0 : 1);
				done = cancel ? "取消置顶" : "置顶";
			} else if (type == 1) {
				post.addProperty("is_honor", cancel ? 0 : 1);
				done = cancel ? "取消精华" : "设为精华";
			} else if (type == 2) {
				removePost(post);
				done = "删除";
			} else {
				throw new ApiError(400, "未知的操作");
			}
			JsonObject n = notice(num(post, "user_id"), 0);
			n.addProperty("title", "您的帖子已被" + done);
			n.addProperty("content", "版主" + str(user, "username") + "将您的帖子《" + str(post, "title") + "》" + done);
			n.addProperty("is_detail", type == 2 ? 0 : 1);
			n.addProperty("detail_id", id(post));
			return Reply.ok(done + "成功", null).ext("score", 0);
		});
		BackendServer.api("topic/editcate", req -> {
			JsonObject user = Store.user(req);
			JsonObject post = moderated(req, user);
			JsonObject topic = Store.get("topics", req.num("tid", 0), "话题");
			post.addProperty("tid", id(topic));
			post.addProperty("topic_title", str(topic, "title"));
			return Reply.ok("已移动到" + str(topic, "title"), null);
		});
		BackendServer.api("Topic/moderator", req -> {
			int tid = id(Store.get("topics", req.num("tid", 0), "话题"));
			JsonObject data = new JsonObject();
			data.add("moderator", new JsonArray());
			data.add("small_moderator", new JsonArray());
			for (JsonObject m : Store.where("moderators", "topic_id", tid)) {
				JsonObject u = Store.find("users", num(m, "user_id"));
				JsonObject row = new JsonObject();
				row.addProperty("user_id", num(m, "user_id"));
				row.addProperty("username", u == null ? "" : str(u, "username"));
				row.addProperty("avatar", u == null ? "" : str(u, "avatar"));
				data.getAsJsonArray(num(m, "small") == 1 ? "small_moderator" : "moderator").add(row);
			}
			return Reply.ok("获取成功", data);
		});
		BackendServer.api("Topic/topicList", req -> {
			int userId = req.num("user_id", 0);
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject t : Store.table("topics")) {
				JsonObject row = TopicsApi.topic(t, userId);
				if (userId <= 0 || req.str("is_focus") == null || num(row, "is_focus") == req.num("is_focus", 0)) {
					rows.add(row);
				}
			}
			if (req.str("page") != null) {
				rows = Store.page(rows, req.num("page", 1), req.num("page_size", 10));
			}
			return Reply.ok("获取成功", Store.array(rows)).ext("not_read_message", TopicsApi.unread(userId));
		});
		BackendServer.api("Topic/giveScore", req -> {
			JsonObject user = Store.user(req);
			JsonObject post = Store.get("posts", req.num("id", 0), "帖子");
			int give = req.num("num", 0);
			if (liked("grades", "post_id", id(post), id(user))) {
				throw new ApiError(400, "您已评过本贴");
			}
			if (give <= 0) {
				throw new ApiError(400, "评分不能为0");
			}
			if (give > restScore(id(user))) {
				throw new ApiError(400, "您今日剩余评分不足");
			}
			JsonObject grade = new JsonObject();
			grade.addProperty("user_id", id(user));
			grade.addProperty("post_id", id(post));
			grade.addProperty("num", give);
			grade.addProperty("day", LocalDate.now().toString());
			Store.table("grades").add(grade);
			JsonObject writer = Store.find("users", num(post, "user_id"));
			if (writer != null) {
				addScore(writer, give);
			}
			return Reply.ok("评分成功", null);
		});
		BackendServer.api("Topic/Scoredetail", req -> {
			JsonObject post = Store.get("posts", req.num("id", 0), "帖子");
			JsonArray data = new JsonArray();
			for (JsonObject g : Store.where("grades", "post_id", id(post))) {
				JsonObject u = Store.find("users", num(g, "user_id"));
				JsonObject row = new JsonObject();
				row.addProperty("username", u == null ? "" : str(u, "username"));
				row.addProperty("avatar", u == null ? "" : str(u, "avatar"));
				row.addProperty("num", "+" + num(g, "num"));
				data.add(row);
			}
			return Reply.ok("获取成功", data);
		});
		BackendServer.api("Qrlogin/login", req -> {
			JsonObject user = Store.user(req);
			List<JsonObject> codes = Store.where("qrlogins", "code", req.need("code"));
			if (codes.isEmpty()) {
				throw new ApiError(404, "二维码已失效，请刷新网页重试");
			}
			if (num(codes.get(0), "user_id") != 0) {
				throw new ApiError(400, "二维码已使用");
			}
			codes.get(0).addProperty("user_id", id(user));
			return Reply.ok("网页版登录成功", null);
		});
	}

	/** The points a user may still give today. */
	static int restScore(int userId) {
		int given = 0;
		for (JsonObject g : Store.where("grades", "user_id", userId)) {
			if (LocalDate.now().toString().equals(str(g, "day"))) {
				given += num(g, "num");
			}
		}
		return PostsApi.GRADE_PER_DAY - given;
	}

	/** A user's rank in a topic: 2 moderator, 1 small moderator, 0 none. */
	static int level(int tid, int userId) {
		for (JsonObject m : Store.where("moderators", "topic_id", tid)) {
			if (num(m, "user_id") == userId) {
				return num(m, "small") == 1 ? 1 : 2;
			}
		}
		return 0;
	}

	/** The post (param id) whose topic this user moderates; refused otherwise. */
	private static JsonObject moderated(Req req, JsonObject user) {
		JsonObject post = Store.get("posts", req.num("id", 0), "帖子");
		if (level(num(post, "tid"), id(user)) == 0) {
			throw new ApiError(403, "您不是本版版主，无权操作");
		}
		return post;
	}

	private static boolean liked(String table, String key, int id, int userId) {
		for (JsonObject r : Store.where(table, key, id)) {
			if (num(r, "user_id") == userId) {
				return true;
			}
		}
		return false;
	}

	private static void removePost(JsonObject post) {
		Store.table("posts").remove(post);
		Store.table("post_comments").removeIf(c -> num(c, "pid") == id(post));
		Store.table("post_collects").removeIf(c -> num(c, "post_id") == id(post));
	}

	private static JsonObject notice(int to, int msgType) {
		JsonObject n = new JsonObject();
		n.addProperty("user_id", to);
		n.addProperty("msg_type", msgType);
		n.addProperty("create_time", now());
		n.addProperty("is_read", 0);
		return Store.insert("notices", n);
	}

}
