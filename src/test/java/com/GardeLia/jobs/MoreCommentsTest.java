/*
 * Posts eleven uniquely tagged comments on article 23 through HttpHandler, then opens 更多评论 from
 * the article detail. The first page must hold ten comments, newest first, requested with aid and
 * limit 10. Scrolling to the end must load page 2 with the oldest comment. A further scroll must
 * request page 3, toast 没有更多了 and leave eleven rows.
 */
package com.GardeLia.jobs;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.MoreCommentActivity;
import com.GardeLia.activity.NewsDetailActivity;
import com.GardeLia.fragments.InfoFragment;
import com.GardeLia.handler.HttpHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: 更多评论 pages the comments 10 at a time and says "没有更多了" at the end. */
public class MoreCommentsTest extends JobTest {

	/**
	 * Footer views are not comments, so they are subtracted from the list count.
	 */
	static int rows(ListView l) {
		return l.getCount() - l.getFooterViewsCount();
	}

	@Test
	public void moreComments() throws Exception {
		// The tag keeps this run's comments apart from others, so the row texts can be checked
		// exactly.
		String tag = "mc" + System.nanoTime();
		// Eleven is one more than the page size of 10, so page 2 must hold exactly one comment.
		for (int i = 0; i < 11; i++) {
			HashMap<String, String> p = new HashMap<>();
			p.put("uid", "18");
			p.put("aid", "23");
			p.put("content", tag + " " + i);
			HttpHandler.sendPost("http://api.example/u/comment/add", p);
		}
		Intent open = new Intent().putExtra(InfoFragment.articleId, "23").putExtra(InfoFragment.imgUrl, "a23.jpg");
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		detail.findViewById(R.id.tv_moreComment).performClick();
		MoreCommentActivity a = Robolectric.buildActivity(MoreCommentActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView l = (ListView) a.findViewById(R.id.upload_comment);
		waitFor(() -> rows(l) == 10);
		assertEquals("23", BackendStub.lastParams("/a/comments").get("aid"));
		assertEquals("10", BackendStub.lastParams("/a/comments").get("limit"));
		// The last post, tag + " 10", must be first, so the list is newest first.
		assertEquals(tag + " 10", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.newsdetail_content)).getText().toString());

		scrollToEnd(l);
		waitFor(() -> rows(l) == 11);
		assertEquals("2", BackendStub.lastParams("/a/comments").get("page"));
		assertEquals(tag + " 0", ((TextView) l.getAdapter().getView(10, null, l).findViewById(R.id.newsdetail_content)).getText().toString());

		// The third request finds nothing more; the row count must stay 11.
		scrollToEnd(l);
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", BackendStub.lastParams("/a/comments").get("page"));
		assertEquals(11, rows(l));
	}
}
