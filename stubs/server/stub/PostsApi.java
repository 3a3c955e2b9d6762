/*
 * Part of the backend stand-in: writing posts and reading one. Topic/uploadImg keeps a picture
 * (table "uploads": id, name, url, img, width, height; ids never reuse a post picture's id);
 * Topic/post creates a post, or edits the writer's own, with its pictures ("pics", Cover rows whose
 * id is the upload's) and vote options ("vote"); Topic/postInfo answers a post with what the asking
 * user sees of it, reading the tables the post-detail calls write (post_likes, post_collects,
 * grades, post_comments, moderators).
 */
package stub;

import static stub.Store.num;
import static stub.Store.now;
import static stub.Store.addScore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

final class PostsApi {
	/** The points a new post earns its writer. */
	static final int POST_SCORE = 5;
	/** The points a user may give posts in a day. */
	static final int GRADE_PER_DAY = 20;

	private PostsApi() {
	}

	static void register() {
		BackendServer.api("Topic/uploadImg", req -> {
			Req.Upload file = req.files.get("img");
			if (file == null) {
				throw new ApiError(400, "请选择图片");
			}
			BufferedImage image;
			try {
				image = ImageIO.read(new ByteArrayInputStream(file.data));
			} catch (IOException e) {
				image = null;
			}
			if (image == null) {
				throw new ApiError(400, "不是图片");
			}
			int id = 0;
			for (JsonObject row : Store.table("uploads")) {
				id = Math.max(id, num(row, "id"));
			}
			for (JsonObject post : Store.table("posts")) {
				for (JsonElement pic : post.getAsJsonArray("pics")) {
					id = Math.max(id, num(pic.getAsJsonObject(), "id"));
				}
			}
			String url = Store.saveUpload(file.data);
			JsonObject row = new JsonObject();
			row.addProperty("id", id + 1);
			row.addProperty("name", file.filename);
			row.addProperty("url", url);
			row.addProperty("img", "<img src='" + url + "'/>");
			row.addProperty("width", image.getWidth());
			row.addProperty("height", image.getHeight());
			Store.table("uploads").add(row);
			return Reply.ok("上传成功", row);
		});
		BackendServer.api("Topic/post", req -> {
			JsonObject user = Store.user(req);
			String title = req.need("title");
			String content = req.need("content").replace("<", "&lt;").replace(">", "&gt;");
			int type = req.num("post_type", 0);
			boolean created = req.num("id", 0) == 0;
			JsonObject post;
			if (!created) {
				post = Store.get("posts", req.num("id", 0), "帖子");
				if (num(post, "user_id") != num(user, "id")) {
					throw new ApiError(403, "只能编辑自己的帖子");
				}
			} else {
				JsonObject topic = Store.get("topics", req.num("tid", 0), "话题");
				post = new JsonObject();
				post.addProperty("tid", num(topic, "id"));
				post.addProperty("user_id", num(user, "id"));
				post.addProperty("is_top", 0);
				post.addProperty("is_honor", 0);
				post.addProperty("ctime", now());
				post.addProperty("score", POST_SCORE);
				addScore(user, POST_SCORE);
			}
			JsonArray pics = new JsonArray();
			if (type == 2) {
				String[] remarks = (req.str("pics_remark") == null ? "" : req.str("pics_remark")).split("#", -1);
				for (String line : content.split("\n")) {
					int at = line.indexOf("src='");
					if (at >= 0) {
						String url = line.substring(at + 5, line.indexOf('\'', at + 5));
						JsonObject pic = picture(url, post).deepCopy();
						pic.addProperty("img_remark", pics.size() < remarks.length ? remarks[pics.size()] : "");
						pics.add(pic);
					}
				}
			} else {
				for (String id : (req.str("pics") == null ? "" : req.str("pics")).split(",")) {
					if (!id.trim().isEmpty()) {
						pics.add(picture(Integer.parseInt(id.trim()), post));
					}
				}
			}
			JsonArray vote = new JsonArray();
			if (type == 1) {
				int optionId = 0;
				for (JsonObject other : Store.table("posts")) {
					for (JsonElement o : other.getAsJsonArray("vote")) {
						optionId = Math.max(optionId, num(o.getAsJsonObject(), "option_id"));
					}
				}
				for (String text : req.need("option").split("#")) {
					JsonObject option = new JsonObject();
					option.addProperty("option_id", ++optionId);
					option.addProperty("option", text);
					option.addProperty("vote_count", 0);
					option.addProperty("vote_percent", 0);
					vote.add(option);
				}
			}
			post.addProperty("title", title);
			post.addProperty("content", content);
			post.addProperty("utime", now());
			post.add("pics", pics);
			if (created) { // an edit sends neither the type nor the options: the stored ones stay
				post.addProperty("type", type);
				post.add("vote", vote);
				Store.insert("posts", post);
			}
			return Reply.ok(created ? "发布成功" : "修改成功", null).ext("score", created ? POST_SCORE : 0);
		});
		BackendServer.api("Topic/postInfo", req -> {
			JsonObject post = Store.get("posts", req.num("id", 0), "帖子");
			int id = num(post, "id");
			int userId = req.num("user_id", -1);
			JsonObject data = post.deepCopy();
			JsonObject writer = Store.find("users", num(post, "user_id"));
			String name = writer == null ? "" : writer.get("username").getAsString();
			data.addProperty("user_name", name);
			data.addProperty("author", name);
			data.addProperty("avatar", writer == null ? "" : writer.get("avatar").getAsString());
			JsonObject topic = Store.find("topics", num(post, "tid"));
			data.addProperty("topic_title", topic == null ? "" : topic.get("title").getAsString());
			data.addProperty("topic_type", topic == null ? 0 : num(topic, "topic_type"));
			data.addProperty("is_like", mine("post_likes", id, userId) ? 1 : 0);
			data.addProperty("is_collect", mine("post_collects", id, userId) ? 1 : 0);
			int forumer = 0;
			for (JsonObject m : Store.where("moderators", "topic_id", num(post, "tid"))) {
				if (num(m, "user_id") == userId) {
					forumer = 1;
				}
			}
			data.addProperty("is_small_agent", forumer);
			int givetotal = 0;
			Set<Integer> givers = new HashSet<>();
			for (JsonObject g : Store.where("grades", "post_id", id)) {
				givetotal += num(g, "num");
				givers.add(num(g, "user_id"));
			}
			int given = 0;
			for (JsonObject g : Store.where("grades", "user_id", userId)) {
				if (LocalDate.now().toString().equals(g.get("day").getAsString())) {
					given += num(g, "num");
				}
			}
			return Reply.ok("获取成功", data)
					.ext("total", Store.where("post_comments", "pid", id).size())
					.ext("is_gived", givers.contains(userId) ? 1 : 0)
					.ext("givers", givers.size())
					.ext("givetotal", givetotal)
					.ext("rest_score", GRADE_PER_DAY - given)
					.ext("forumer", forumer);
		});
	}

	/** The picture with this id (or url): a new upload, or one the edited post already has. */
	private static JsonObject picture(Object key, JsonObject post) {
		for (JsonObject upload : Store.table("uploads")) {
			if (String.valueOf(key).equals(upload.get(key instanceof Integer ? "id" : "url").getAsString())) {
				JsonObject cover = new JsonObject();
				cover.addProperty("id", num(upload, "id"));
				cover.addProperty("img_url", upload.get("url").getAsString());
				cover.addProperty("img_remark", "");
				cover.addProperty("width", num(upload, "width"));
				cover.addProperty("height", num(upload, "height"));
				return cover;
			}
		}
		if (post.has("pics")) {
			for (JsonElement pic : post.getAsJsonArray("pics")) {
				if (String.valueOf(key).equals(pic.getAsJsonObject().get(key instanceof Integer ? "id" : "img_url").getAsString())) {
					return pic.getAsJsonObject();
				}
			}
		}
		throw new ApiError(404, "图片不存在");
	}

	private static boolean mine(String table, int postId, int userId) {
		for (JsonObject row : Store.where(table, "post_id", postId)) {
			if (num(row, "user_id") == userId) {
				return true;
			}
		}
		return false;
	}

}
