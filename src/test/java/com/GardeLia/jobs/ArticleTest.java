/*
 * Holds two tests of NewsDetailActivity against BackendStub. The first opens an article from the
 * home carousel. It checks the fields, body HTML, tags, top comments, read report and related
 * list. The second starts with requests going to a closed port and checks the reload view. It then
 * reloads, opens a related article and returns to the first screen.
 */
package com.GardeLia.jobs;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.MainActivity;
import com.GardeLia.activity.NewsDetailActivity;
import com.GardeLia.fragments.InfoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: a carousel page opens the article with its fields, tags, related news and top comments. */
public class ArticleTest extends JobTest {

	@Test
	public void article() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		waitFor(() -> pager.getChildCount() > 0);
		// The carousel page is found by its title text, not by index, and the click records the
		// intent read on the next lines.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.id.header_ad).equals("品牌升级的五个关键步骤")) pager.getChildAt(i).performClick();
		}
		Intent open = shadowOf(main).getNextStartedActivity();
		// The /a/read count is taken before the detail screen is built, so the later wait can see
		// the read report it sends.
		int reads = BackendStub.count("/a/read");
		NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		ListView comments = (ListView) a.findViewById(R.id.commentList);
		// defalut_view going GONE marks the detail as shown, and three comment rows match the
		// limit of 3 checked below.
		waitFor(() -> a.findViewById(R.id.defalut_view).getVisibility() == View.GONE && comments.getCount() == 3);
		assertEquals("1", BackendStub.lastParams("/a/detail").get("id"));
		assertEquals("品牌升级的五个关键步骤", text(a, R.id.tv_newsDetail_title));
		assertEquals("品牌", text(a, R.id.newsCategory));
		assertTrue(text(a, R.id.newsReadCount).matches("阅读 \\d+"));
		assertTrue(text(a, R.id.tv_news_date).endsWith("前"));
		assertEquals("从定位到视觉，拆解一次完整的品牌升级。", text(a, R.id.tv_newsDetail_summary));
		// The WebView shadow keeps the last loadDataWithBaseURL call, so the body HTML can be
		// searched for the full image address.
		String html = shadowOf((WebView) a.findViewById(R.id.wv_mainbody)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<img src=\"http://img.example:808/editor/a1.png\""));
		LinearLayout tags = (LinearLayout) a.findViewById(R.id.ll_tag);
		assertEquals(2, tags.getChildCount());
		// The second tag child's first view holds the tag name checked here.
		assertEquals("设计", ((TextView) ((LinearLayout) tags.getChildAt(1)).getChildAt(0)).getText().toString());
		assertEquals("3", BackendStub.lastParams("/a/comments").get("limit"));
		assertTrue(text(comments.getAdapter().getView(0, null, comments), R.id.newsdetail_content).length() > 0);
		waitFor(() -> BackendStub.count("/a/read") > reads);
		assertEquals("1", BackendStub.lastParams("/a/read").get("id"));

		ListView related = (ListView) a.findViewById(R.id.about_moreNews);
		assertEquals(3, related.getCount());
		assertEquals("老字号品牌如何年轻化", text(related.getAdapter().getView(0, null, related), R.id.title));
		// performItemClick with a null view at position 0 fires the list's item listener, which
		// starts a detail intent carrying the related article's id.
		related.performItemClick(null, 0, 0);
		assertEquals("7", shadowOf(a).getNextStartedActivity().getStringExtra(InfoFragment.articleId));
	}

	@Test
	public void shareBeforeDetailAndBackFromRelated() throws Exception {
		Intent open = new Intent().putExtra(InfoFragment.articleId, "1").putExtra(InfoFragment.imgUrl, "article/a1.jpg");
		String port = System.getProperty("http.proxyPort");
		NewsDetailActivity a;
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
		// so the first detail load fails and show_reload appears.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + s.getLocalPort());
		}
		try {
			a = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
			waitFor(() -> a.findViewById(R.id.show_reload).getVisibility() == View.VISIBLE);
		} finally {
			// The saved proxy port is restored in finally, so later requests, including the reload
			// below, reach BackendStub again.
			System.setProperty("http.proxyPort", port);
		}
		// Share with no detail loaded opens nothing.
		a.findViewById(R.id.img_shared).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.defalut_view).performClick();
		ListView related = (ListView) a.findViewById(R.id.about_moreNews);
		waitFor(() -> related.getCount() == 3);
		related.performItemClick(null, 0, 0);
		// The second screen is built from the related-row intent while the first activity a stays
		// alive for the check after it.
		NewsDetailActivity b = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		waitFor(() -> b.findViewById(R.id.defalut_view).getVisibility() == View.GONE);
		// Back on the first article, its related rows open its own related news.
		related.performItemClick(null, 0, 0);
		assertEquals("7", shadowOf(a).getNextStartedActivity().getStringExtra(InfoFragment.articleId));
	}
}
