/*
 * Part of the backend stand-in: articles, their comments, likes and collections; media accounts
 * and who follows them; the news categories; the Found tab's pages and their detail pages.
 */
package stub;

import static stub.Store.id;
import static stub.Store.now;
import static stub.Store.html;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ArticlesApi {
	private ArticlesApi() {
	}

	static void register() {
		BackendServer.api("Article/articleInfo", req -> {
			JsonObject article = Store.get("articles", req.num("article_id", 0), "文章");
			int uid = req.num("user_id", -1);
			JsonObject data = article(article);
			data.addProperty("is_collect", link("article_collects", uid, "article_id", id(article)) == null ? 0 : 1);
			data.addProperty("is_admire", link("article_admires", uid, "article_id", id(article)) == null ? 0 : 1);
			boolean focus = link("media_focus", uid, "media_id", media(article).get("id").getAsInt()) != null;
			return Reply.ok("获取成功", data).ext("is_focus", focus ? "1" : "0");
		});
		BackendServer.api("Article/articleList", req -> {
			int category = req.num("category_id", 0);
			String keyword = req.str("keyword");
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject article : newestFirst(Store.table("articles"))) {
				if ((category == 0 || category == article.get("category_id").getAsInt())
						&& (keyword == null || article.get("title").getAsString().contains(keyword))) {
					rows.add(article(article));
				}
			}
			return Reply.ok("获取成功", Store.page(rows, req.num("page", 1), req.num("page_size", 10)));
		});
		BackendServer.api("Article/commentList", req -> {
			Store.get("articles", req.num("article_id", 0), "文章");
			int uid = req.num("user_id", -1);
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject comment : newestFirst(Store.where("article_comments", "article_id", req.num("article_id", 0)))) {
				JsonObject writer = Store.find("users", comment.get("user_id").getAsInt());
				JsonObject row = new JsonObject();
				row.add("id", comment.get("id"));
				row.add("user_id", comment.get("user_id"));
				row.addProperty("username", writer == null ? "" : writer.get("username").getAsString());
				row.addProperty("useravatar", writer == null ? "" : writer.get("avatar").getAsString());
				JsonObject parent = Store.find("article_comments", comment.get("comment_id").getAsInt());
				JsonObject parentWriter = parent == null ? null : Store.find("users", parent.get("user_id").getAsInt());
				row.addProperty("comment", (parentWriter == null ? "" : "回复@" + parentWriter.get("username").getAsString() + "：")
						+ comment.get("comment").getAsString());
				row.add("create_time", comment.get("create_time"));
				row.addProperty("admire_count", Store.where("comment_admires", "comment_id", id(comment)).size());
				row.addProperty("is_admire", link("comment_admires", uid, "comment_id", id(comment)) == null ? 0 : 1);
				rows.add(row);
			}
			return Reply.ok("获取成功", Store.page(rows, req.num("page", 1), req.num("page_size", 10)));
		});
		BackendServer.api("Article/comment", req -> {
			JsonObject user = Store.user(req);
			JsonObject article = Store.get("articles", req.num("article_id", 0), "文章");
			JsonObject comment = new JsonObject();
			comment.addProperty("article_id", id(article));
			comment.add("user_id", user.get("id"));
			comment.addProperty("comment", req.need("comment"));
			comment.addProperty("create_time", now());
			comment.addProperty("comment_id", req.str("comment_id") == null ? 0 : id(Store.get("article_comments", req.num("comment_id", 0), "评论")));
			Store.insert("article_comments", comment);
			return Reply.ok("评论成功", null);
		});
		BackendServer.api("Article/doComment", req -> {
			JsonObject user = Store.user(req);
			JsonObject comment = Store.get("article_comments", req.num("comment_id", 0), "评论");
			if (comment.get("user_id").getAsInt() != id(user)) {
				throw new ApiError(403, "只能删除自己的评论");
			}
			Store.table("article_comments").remove(comment);
			Store.table("comment_admires").removeAll(Store.where("comment_admires", "comment_id", id(comment)));
			return Reply.ok("删除成功", null);
		});
		BackendServer.api("Article/createAdmire", req -> {
			int uid = id(Store.user(req));
			Store.get("articles", req.num("article_id", 0), "文章");
			boolean onComment = req.str("comment_id") != null;
			String table = onComment ? "comment_admires" : "article_admires";
			String field = onComment ? "comment_id" : "article_id";
			int target = onComment ? id(Store.get("article_comments", req.num("comment_id", 0), "评论")) : req.num("article_id", 0);
			return toggle(table, uid, field, target, req.num("is_cancel", 0) == 0, "点赞成功", "已经赞过了", "取消点赞成功", "还没有赞过");
		});
		BackendServer.api("Article/collect", req -> {
			int uid = id(Store.user(req));
			int article = id(Store.get("articles", req.num("article_id", 0), "文章"));
			return toggle("article_collects", uid, "article_id", article, req.num("is_collect", 1) == 1, "收藏成功", "已经收藏过了", "取消收藏成功", "还没有收藏");
		});
		BackendServer.api("Media/focus", req -> {
			int uid = id(Store.user(req));
			int media = id(Store.get("media", req.num("media_id", 0), "化工号"));
			boolean follow = link("media_focus", uid, "media_id", media) == null;
			return toggle("media_focus", uid, "media_id", media, follow, "关注成功", "", "取消关注成功", "");
		});
		BackendServer.api("Media/click", req -> {
			JsonObject media = Store.get("media", req.num("media_id", 0), "化工号");
			media.addProperty("click_count", (media.has("click_count") ? media.get("click_count").getAsInt() : 0) + 1);
			JsonObject follow = link("media_focus", req.num("user_id", -1), "media_id", id(media));
			if (follow != null) {
				follow.addProperty("read_time", now());
			}
			return Reply.ok("ok", null);
		});
		BackendServer.api("Media/articleList", req -> {
			int media = id(Store.get("media", req.num("media_id", 0), "化工号"));
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject article : newestFirst(Store.where("articles", "author_id", media))) {
				rows.add(article(article));
			}
			return Reply.ok("获取成功", Store.page(rows, req.num("page", 1), req.num("page_size", 10)));
		});
		BackendServer.api("Media/getdetail", req -> {
			JsonObject media = Store.get("media", req.num("media_id", 0), "化工号");
			JsonObject data = new JsonObject();
			for (String field : new String[] {"id", "avatar", "media_name", "summary", "tel"}) {
				data.add(field, media.get(field));
			}
			data.addProperty("media_id", String.valueOf(id(media)));
			return Reply.ok("获取成功", data);
		});
		BackendServer.api("Media/getlist", req -> {
			int uid = id(Store.user(req));
			JsonArray rows = new JsonArray();
			for (JsonObject follow : Store.where("media_focus", "user_id", uid)) {
				JsonObject media = Store.get("media", follow.get("media_id").getAsInt(), "化工号");
				List<JsonObject> articles = newestFirst(Store.where("articles", "author_id", id(media)));
				long read = follow.has("read_time") ? follow.get("read_time").getAsLong() : follow.has("create_time") ? follow.get("create_time").getAsLong() : 0;
				int unread = 0;
				for (JsonObject article : articles) {
					if (article.get("create_time").getAsLong() > read) {
						unread++;
					}
				}
				JsonObject row = new JsonObject();
				row.add("id", media.get("id"));
				row.addProperty("media_id", String.valueOf(id(media)));
				row.addProperty("user_id", uid);
				for (String field : new String[] {"media_name", "avatar", "tel", "category_id", "category"}) {
					row.add(field, media.get(field));
				}
				row.addProperty("last_title", articles.isEmpty() ? "" : articles.get(0).get("title").getAsString());
				row.addProperty("last_time", articles.isEmpty() ? String.valueOf(read) : articles.get(0).get("create_time").getAsString());
				row.addProperty("no_read_count", String.valueOf(unread));
				rows.add(row);
			}
			return Reply.ok("获取成功", rows);
		});
		BackendServer.api("Category/index", req -> {
			List<JsonObject> rows = req.str("group") == null ? Store.table("categories") : Store.where("categories", "group", req.str("group"));
			JsonArray data = new JsonArray();
			for (JsonObject category : rows) {
				JsonObject row = new JsonObject();
				row.add("id", category.get("id"));
				row.add("title", category.get("title"));
				data.add(row);
			}
			return Reply.ok("获取成功", data);
		});
		for (String cate : new String[] {"Animate", "Proff", "Company"}) {
			BackendServer.page("Home/" + cate + "/cate", req -> {
				StringBuilder list = new StringBuilder("<ul>");
				for (JsonObject item : Store.where("found", "cate", cate)) {
					list.append("<li><a href=\"/index.php/Home/").append(cate).append("/detail/id/").append(id(item)).append("\">")
							.append(item.get("title").getAsString()).append("</a></li>");
				}
				return html(cate, list.append("</ul>").toString());
			});
			BackendServer.page("Home/" + cate + "/detail", req -> {
				JsonObject item = Store.find("found", req.num("id", 0));
				if (item == null || !cate.equals(item.get("cate").getAsString())) {
					return html(cate, "<p>页面不存在</p>");
				}
				return html(item.get("title").getAsString(), "<h1>" + item.get("title").getAsString() + "</h1><p>" + item.get("body").getAsString() + "</p>");
			});
		}
	}

	/** An article as the lists and the article page answer it: with its category, media and comment count. */
	private static JsonObject article(JsonObject article) {
		JsonObject media = media(article);
		JsonObject category = Store.find("categories", article.get("category_id").getAsInt());
		JsonObject row = article.deepCopy();
		row.addProperty("author_id", String.valueOf(id(media)));
		row.add("author_name", media.get("media_name"));
		row.add("avatar", media.get("avatar"));
		row.addProperty("category_name", category == null ? "" : category.get("title").getAsString());
		row.addProperty("comment_total", Store.where("article_comments", "article_id", id(article)).size());
		return row;
	}

	private static JsonObject media(JsonObject article) {
		return Store.get("media", article.get("author_id").getAsInt(), "化工号");
	}

	/** The row of a table linking this user to this thing, or null. */
	private static JsonObject link(String table, int uid, String field, int target) {
		for (JsonObject row : Store.where(table, "user_id", uid)) {
			if (row.get(field).getAsInt() == target) {
				return row;
			}
		}
		return null;
	}

	/** Adds (on) or removes the link of this user to this thing, refusing what is already so. */
	private static Reply toggle(String table, int uid, String field, int target, boolean on, String added, String wasOn, String removed, String wasOff) {
		JsonObject row = link(table, uid, field, target);
		if (on == (row != null)) {
			throw new ApiError(400, on ? wasOn : wasOff);
		}
		if (on) {
			row = new JsonObject();
			row.addProperty("user_id", uid);
			row.addProperty(field, target);
			row.addProperty("create_time", now());
			Store.insert(table, row);
		} else {
			Store.table(table).remove(row);
		}
		return Reply.ok(on ? added : removed, null);
	}

	private static List<JsonObject> newestFirst(List<JsonObject> rows) {
		List<JsonObject> sorted = new ArrayList<>(rows);
		sorted.sort(Comparator.comparingLong((JsonObject row) -> row.get("create_time").getAsLong()).thenComparingInt(Store::id).reversed());
		return sorted;
	}

}
