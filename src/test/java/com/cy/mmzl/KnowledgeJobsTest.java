/*
 * Robolectric tests of the knowledge tab, driven through the real views against a live server.
 * They cover the article list for a baby's age, its paging, failure and empty states, opening
 * articles and categories, and collecting articles, which is checked against the server's
 * collection list. Each test builds a main screen with a baby of a set age, opens the tab, then
 * waits on list rows, toasts or loaded URLs, because loads finish asynchronously. The helpers are
 * static so that other test classes can reuse them.
 */
package com.cy.mmzl;

import static com.cy.mmzl.AppRun.row;
import static com.cy.mmzl.AppRun.text;
import static com.cy.mmzl.DataJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cy.mmzl.activities.CollectionActivity;
import com.cy.mmzl.activities.MainActivity;
import com.cy.mmzl.activities.MotherClassifyActivity;
import com.cy.mmzl.activities.WebViewActivity;
import com.cy.mmzl.utils.Config;
import com.fz.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeJobsTest {
	/**
	 * Taps the fourth tab button, then returns the root view of the fragment tagged "KNOWLEDGE"
	 * that this tap shows.
	 */
	static View knowledgeTab(MainActivity m) {
		AppRun.click(((ViewGroup) m.findViewById(R.id.widget)).getChildAt(3));
		return m.getSupportFragmentManager().findFragmentByTag("KNOWLEDGE").getView();
	}

	/**
	 * Unwraps the pull-to-refresh wrapper so that tests can count, select and read rows of the
	 * plain ListView inside it.
	 */
	static ListView list(View v) {
		return ((PullToRefreshListView) v.findViewById(R.id.listview)).getRefreshableView();
	}

	/**
	 * Returns the URL from the web view's shadow, which is null until the view has loaded
	 * something.
	 */
	static String url(WebView w) {
		return shadowOf(w).getLastLoadedUrl();
	}

	/** A 40-day-old baby gets the articles for its age, 10 on the first page and more on scrolling; a title opens the article, "分类" the categories. */
	@Test
	public void browseReadAndCategories() {
		// The baby's birthday is 40 days before today, in the date format the app expects.
		MainActivity m = DataJobsTest.withBaby(LocalDate.now().minusDays(40).format(DataJobsTest.DAY));
		View v = knowledgeTab(m);
		ListView l = list(v);
		AppRun.waitFor(() -> rows(l) == 10);
		assertEquals("新生儿一天要换几次尿布", text(row(l, 0), R.id.tv_knewledge1));
		assertEquals("新生儿", text(row(l, 0), R.id.tv_knewledge_type1));
		// Selecting row 9, the last row of the first page of 10, is what makes the list fetch the
		// next page.
		l.setSelection(9);
		AppRun.waitFor(() -> rows(l) > 10);
		assertEquals("宝宝打嗝怎么办", text(row(l, 10), R.id.tv_knewledge4));
		AppRun.click(row(l, 0).findViewById(R.id.tv_knewledge1));
		MotherClassifyActivity article = AppRun.follow(m, MotherClassifyActivity.class);
		assertEquals(Config.SERVER + "/knowledge/1.html", url(article.findViewById(R.id.web_classify)));
		// On this tab the title's back button opens the categories page rather than going back.
		AppRun.click(v.findViewById(R.id.title_back));
		MotherClassifyActivity classify = AppRun.follow(m, MotherClassifyActivity.class);
		// The categories page sets its URL some time after the activity opens, so the test waits
		// for it first.
		AppRun.waitFor(() -> url(classify.findViewById(R.id.web_classify)) != null);
		assertEquals(Config.SERVER + "/pages/classify.html", url(classify.findViewById(R.id.web_classify)));
		assertEquals("分类", text(classify.getWindow().getDecorView(), R.id.title));
	}

	/** A failed load offers a retry; for a 7-year-old there are no articles: "暂无数据". */
	@Test
	public void failedThenEmptyList() {
		MainActivity m = DataJobsTest.withBaby(LocalDate.now().minusYears(7).format(DataJobsTest.DAY));
		String server = Config.SERVER;
		// Port 1 on loopback has nothing listening, so every request fails and the empty view
		// shows the retry text.
		Config.SERVER = "http://127.0.0.1:1";
		View v = knowledgeTab(m), empty = v.findViewById(R.id.emptyview);
		try {
			AppRun.waitFor(() -> "加载失败，点击重试".equals(text(empty, 0)));
		} finally {
			Config.SERVER = server;
		}
		// Tapping the empty view retries with the real server; a 7-year-old has no articles, so it
		// now reads "暂无数据".
		AppRun.click(empty);
		AppRun.waitFor(() -> "暂无数据".equals(text(empty, 0)));
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	/** An article with four pictures shows the row of three. */
	@Test
	public void fourPictures() {
		ListView l = list(knowledgeTab(DataJobsTest.withBaby(LocalDate.now().minusMonths(30).format(DataJobsTest.DAY))));
		// For a 30-month-old the list has exactly 4 articles, and row 3 is the one with four
		// pictures.
		AppRun.waitFor(() -> rows(l) == 4);
		assertEquals("两岁宝宝挑食怎么办", text(row(l, 3), R.id.tv_knewledge1));
	}

	/**
	 * Reads the resource id of the first picture slot's drawable, which is ic_like_n when the
	 * article is not collected and ic_like_p when it is.
	 */
	static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.iv_knewledge_time_img1)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Each entry of "data" is one day's group, with the collected articles under "article".
	 */
	static JSONArray collections() {
		return AppRun.call("getcollectionlist", DataJobsTest.baby).getJSONArray("data");
	}

	/** Collect, uncollect and collect again from the list; the collection page groups by date, opens and deletes. */
	@Test
	public void collect() {
		MainActivity m = DataJobsTest.withBaby(LocalDate.now().minusDays(40).format(DataJobsTest.DAY));
		View v = knowledgeTab(m);
		ListView l = list(v);
		AppRun.waitFor(() -> rows(l) == 10);
		assertEquals(R.drawable.ic_like_n, icon(row(l, 0)));
		AppRun.click(row(l, 0).findViewById(R.id.iv_knewledge_time_img1));
		AppRun.waitFor(() -> "收藏成功".equals(AppRun.toast()));
		assertEquals(R.drawable.ic_like_p, icon(row(l, 0)));
		AppRun.click(row(l, 0).findViewById(R.id.iv_knewledge_time_img1));
		AppRun.waitFor(() -> "取消收藏成功".equals(AppRun.toast()));
		assertEquals(R.drawable.ic_like_n, icon(row(l, 0)));
		assertEquals(0, collections().size());
		AppRun.click(row(l, 0).findViewById(R.id.iv_knewledge_time_img1));
		AppRun.waitFor(() -> "收藏成功".equals(AppRun.toast()));
		// Row 1's like icon sits in its third picture slot, so this collects a second article on
		// the same day.
		AppRun.click(row(l, 1).findViewById(R.id.iv_knewledge_time_img3));
		// Both collections fall on today, so the server holds one day group with two articles.
		AppRun.waitFor(() -> collections().size() == 1 && collections().getJSONObject(0).getJSONArray("article").size() == 2);

		AppRun.click(v.findViewById(R.id.title_right_tv));
		CollectionActivity c = AppRun.follow(m, CollectionActivity.class);
		ListView days = ((PullToRefreshListView) c.findViewById(R.id.listview)).getRefreshableView();
		AppRun.waitFor(() -> rows(days) == 1);
		View day = row(days, 0);
		assertEquals(LocalDate.now().format(DataJobsTest.DAY), text(day, R.id.collection_time));
		ListView titles = day.findViewById(R.id.listview_help);
		assertEquals(2, titles.getCount());
		View first = titles.getChildAt(0);
		assertEquals("脐带护理的三个要点", text(first, R.id.collection_title));
		AppRun.click(first.findViewById(R.id.collection_title));
		WebViewActivity w = AppRun.follow(c, WebViewActivity.class);
		assertEquals(Config.SERVER + "/knowledge/2.html", url(w.findViewById(R.id.info_webView)));
		assertEquals("脐带护理的三个要点", text(w.getWindow().getDecorView(), R.id.title));
		AppRun.click(first.findViewById(R.id.delete_title));
		// The server is checked first; the nested list in the day row updates afterwards.
		AppRun.waitFor(() -> collections().getJSONObject(0).getJSONArray("article").size() == 1);
		AppRun.waitFor(() -> ((ListView) row(days, 0).findViewById(R.id.listview_help)).getCount() == 1);
		assertEquals("新生儿一天要换几次尿布", text(((ViewGroup) row(days, 0).findViewById(R.id.listview_help)).getChildAt(0), R.id.collection_title));
		// Deletes article 1 on the server behind the app's back, so the next tap on delete hits a
		// collection that is already gone.
		JSONObject gone = new JSONObject(DataJobsTest.baby);
		gone.put("url", Config.SERVER + "/knowledge/1.html");
		AppRun.call("deleteonecollection", gone);
		AppRun.click(((ViewGroup) row(days, 0).findViewById(R.id.listview_help)).getChildAt(0).findViewById(R.id.delete_title));
		AppRun.waitFor(() -> "没有这条收藏".equals(AppRun.toast()));
	}
}
