package com.ixvitec.cin.news;

import static org.junit.Assert.assertEquals;

import com.ixvitec.cin.Wait;
import com.ixvitec.cin.bean.NewsClassify;
import com.ixvitec.cin.bean.NewsEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

	@Test
	public void categoriesAndACategorysArticlesFillInWhenTheAnswerComes() {
		BackendServer.start();
		// Both lists are asked for before waiting on either. The test keeps these references, so
		// it only passes if the lists are filled in place rather than replaced.
		ArrayList<NewsClassify> categories = Constants.getData();
		ArrayList<NewsEntity> news = Constants.getNewsList(2);
		Wait.until("the categories", () -> !categories.isEmpty());
		List<String> titles = new ArrayList<String>();
		for (NewsClassify category : categories) {
			// Each category becomes "id title", read by reflection, so one comparison checks
			// order, numbering and titles together.
			titles.add(ReflectionHelpers.getField(category, "id") + " " + ReflectionHelpers.getField(category, "title"));
		}
		assertEquals(Arrays.asList("1 行业资讯", "2 政策法规", "3 技术前沿", "4 企业动态"), titles);

		Wait.until("the articles", () -> !news.isEmpty());
		assertEquals(2, news.size());
		assertEquals("环保税征收细则解读", news.get(0).getTitle());
		assertEquals("危险化学品管理新规发布", news.get(1).getTitle());
		assertEquals("化工日报", news.get(1).getSource());
		assertEquals(3, news.get(1).getPicList().size());
	}
}
