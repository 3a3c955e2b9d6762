/*
 * Defines the news mark constants and two static loaders that fetch news categories and article
 * lists over HTTP with AsyncHttpClient. Each loader creates an empty list, starts an asynchronous
 * GET and returns that list at once. The JSON handler later parses the body with Gson and appends
 * entries only when the response code field is 200. Callers get a list that is empty on return and
 * fills in later from the callback. It stays empty if the request fails, since only onSuccess adds
 * entries, or if the code is not 200.
 */
package com.ixvitec.cin.news;

import android.util.Log;

import com.google.gson.Gson;
import com.ixvitec.cin.bean.NewsClassify;
import com.ixvitec.cin.bean.NewsEntity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class Constants {
	/**
	 * 新闻标签：推荐
	 */
	public final static int mark_recom = 0;
	/**
	 * 新闻标签：热门
	 */
	public final static int mark_hot = 1;
	/**
	 * 新闻标签：头条
	 */
	public final static int mark_frist = 2;
	/**
	 * 新闻标签：独家
	 */
	public final static int mark_exclusive = 3;
	/**
	 * Mark value 4; unlike the four marks above it has no description.
	 */
	public final static int mark_favor = 4;

	/**
	 * 获取新闻分类，列表在请求返回后异步填充
	 */
	public static ArrayList<NewsClassify> getData() {
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Every category request sends the fixed value 4 as the group parameter.
		params.put("group", 4);
		client.get("https://api.example/index.php?s=/Api2/Category/index", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// Initiated the request
						super.onStart();
					}

					@Override
					public void onFinish() {
						// Completed the request (either success or failure)
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Logs the raw JSON at error level, using the category response package
						// name as the tag.
						Log.e("com.ixvitec.cin.gson.category.response", response.toString());
						super.onSuccess(statusCode, headers, response);
						Gson gson = new Gson();
						com.ixvitec.cin.gson.category.Response responseJson = gson
								.fromJson(response.toString(),
										com.ixvitec.cin.gson.category.Response.class);
						// Only code 200 adds entries; any other code leaves the list empty and
						// reports nothing to the caller.
						if (responseJson.getCode() == 200) {
							for (int i = 0; i < responseJson.getData().size(); i++) {
								NewsClassify news = new NewsClassify();
								news.setId(responseJson.getData().get(i)
										.getId());
								news.setTitle(responseJson.getData().get(i)
										.getTitle());
								newsClassify.add(news);
							}

						}
					}
				});

		return newsClassify;
	}

	/**
	 * 获取新闻列表，列表在请求返回后异步填充
	 */
	public static ArrayList<NewsEntity> getNewsList(int ID) {
		ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The ID argument is sent as category_id, so one call loads one category's articles.
		params.put("category_id", ID);
		client.get("https://api.example/index.php?s=/Api2/Article/articleList", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// Initiated the request
						super.onStart();
					}

					@Override
					public void onFinish() {
						// Completed the request (either success or failure)
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Gson gson = new Gson();
						com.ixvitec.cin.gson.article.Response responseJson = gson
								.fromJson(response.toString(),
										com.ixvitec.cin.gson.article.Response.class);
						if (responseJson.getCode() == 200) {
							for (int i = 0; i < responseJson.getData().size(); i++) {
								NewsEntity news = new NewsEntity();
								news.setId(responseJson.getData().get(i)
										.getId());
								// Both id and newsId take the article's id.
								news.setNewsId(responseJson.getData().get(i)
										.getId());
								// These status flags are fixed defaults for every article, not
								// values read from the response.
								news.setCollectStatus(false);
								news.setCommentNum(responseJson.getData().get(i)
										.getComment_total());
								news.setInterestedStatus(true);
								news.setLikeStatus(true);
								news.setReadStatus(false);
								news.setNewsCategory(responseJson.getData()
										.get(i).getCategory_name());
								news.setNewsCategoryId(responseJson.getData()
										.get(i).getCategory_id());
								news.setTitle(responseJson.getData().get(i)
										.getTitle());
								news.setPublishTime(responseJson.getData()
										.get(i).getCreate_time());
								news.setReadStatus(false);
								news.setSource(responseJson.getData().get(i)
										.getAuthor_name());
								news.setSummary(responseJson.getData().get(i)
										.getContent());
								// The mark is the item's index in this response, so the first five
								// items get 0 to 4, matching the mark constants, and later items
								// match none of them.
								news.setMark(i);
								// Starts every item as not large, so only the test below can
								// switch it on.
								news.setIsLarge(false);
								List<String> url_list = new ArrayList<String>();
								// 单张封面且宽比高大 400 以上时按大图显示
								if (responseJson.getData().get(i).getCover()
										.size() == 1
										&& responseJson.getData().get(i)
												.getCover().get(0).getWidth()
												- responseJson.getData()
														.get(i).getCover()
														.get(0).getHeight() >= 400) {
									// Large only for exactly one cover whose width exceeds its
									// height by at least 400. Example: 800 by 300 gives 500 and is
									// large, 600 by 300 gives 300 and is not. Zero covers or
									// several covers are never large.
									news.setIsLarge(true);
								}

								// Copies every cover URL in order; an empty cover list gives an
								// empty picture list.
								for (int j = 0; j < responseJson.getData()
										.get(i).getCover().size(); j++) {
									url_list.add(responseJson.getData().get(i)
											.getCover().get(j).getImg_url());
								}
								news.setPicList(url_list);
								newsList.add(news);
							}

						}
					}
				});

		return newsList;
	}

}
