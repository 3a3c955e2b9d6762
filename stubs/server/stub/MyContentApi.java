/* Part of the backend stand-in: my posts, my favourites and my notifications. */
package stub;

import static stub.Store.id;
import static stub.Store.num;
import static stub.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class MyContentApi {
	private MyContentApi() {
	}

	static void register() {
		BackendServer.api("User/mytopic", req -> {
			JsonObject user = Store.user(req);
			JsonArray data = new JsonArray();
			for (JsonObject post : page(req, newest(Store.where("posts", "user_id", id(user)), "utime"))) {
				JsonObject row = post.deepCopy();
				row.addProperty("user_name", str(user, "username"));
				row.addProperty("avatar", str(user, "avatar"));
				row.addProperty("topic_title", str(Store.find("topics", num(post, "tid")), "title"));
				data.add(row);
			}
			return Reply.ok("获取成功", data);
		});
		// Articles and posts I collected, newest collection first.
		BackendServer.api("Topic/getmyarticle", req -> {
			JsonObject user = Store.user(req);
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject c : Store.where("article_collects", "user_id", id(user))) {
				JsonObject article = Store.find("articles", num(c, "article_id"));
				if (article != null) {
					JsonObject row = new JsonObject();
					for (String field : new String[] {"id", "title", "author_name", "create_time", "cover"}) {
						row.add(field, article.get(field));
					}
					row.addProperty("comment_total", Store.where("article_comments", "article_id", id(article)).size());
					row.addProperty("from", "article");
					row.addProperty("collected", str(c, "create_time"));
					rows.add(row);
				}
			}
			for (JsonObject c : Store.where("post_collects", "user_id", id(user))) {
				JsonObject post = Store.find("posts", num(c, "post_id"));
				if (post != null) {
					JsonObject row = post(post, "author_name", "create_time", "cover");
					row.addProperty("comment_total", Store.where("post_comments", "pid", id(post)).size());
					row.addProperty("from", "topic");
					row.addProperty("collected", str(c, "ctime"));
					rows.add(row);
				}
			}
			return Reply.ok("获取成功", Store.array(page(req, newest(rows, "collected"))));
		});
		// Posts I collected, newest collection first.
		BackendServer.api("Topic/myCollect", req -> {
			JsonObject user = Store.user(req);
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject c : Store.where("post_collects", "user_id", id(user))) {
				JsonObject post = Store.find("posts", num(c, "post_id"));
				if (post != null) {
					JsonObject row = post(post, "audit_name", "create_time", "cover");
					row.addProperty("admire_count", num(post, "likecount"));
					row.addProperty("is_honor", num(post, "is_honor"));
					row.addProperty("collected", str(c, "ctime"));
					rows.add(row);
				}
			}
			return Reply.ok("获取成功", Store.array(page(req, newest(rows, "collected"))));
		});
		// My notices of one msg_type (2: replies to me, 0: notices), newest first; reading them
		// here leaves them unread (user/messageRead marks them read).
		BackendServer.api("User/noticeList", req -> {
			JsonObject user = Store.user(req);
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject n : Store.where("notices", "user_id", id(user))) {
				if (num(n, "msg_type") == req.num("msg_type", 0)) {
					rows.add(n);
				}
			}
			return Reply.ok("获取成功", Store.array(page(req, newest(rows, "create_time"))));
		});
	}

	/** A post's id and title, with its writer's name, its time and its pictures under these names. */
	private static JsonObject post(JsonObject post, String writerField, String timeField, String coverField) {
		JsonObject row = new JsonObject();
		row.addProperty("id", id(post));
		row.addProperty("title", str(post, "title"));
		row.addProperty(writerField, str(Store.find("users", num(post, "user_id")), "username"));
		row.addProperty(timeField, str(post, "ctime"));
		row.add(coverField, post.has("pics") ? post.get("pics") : new JsonArray());
		return row;
	}

	/** The rows, newest by the time field first; of the same time, the later added first. */
	private static List<JsonObject> newest(List<JsonObject> rows, String timeField) {
		List<JsonObject> sorted = new ArrayList<>(rows);
		Collections.reverse(sorted);
		sorted.sort(Comparator.comparingLong((JsonObject row) -> row.get(timeField).getAsLong()).reversed());
		return sorted;
	}

	private static List<JsonObject> page(Req req, List<JsonObject> rows) {
		return Store.page(rows, req.num("page", 1), req.num("page_size", 10));
	}

}
