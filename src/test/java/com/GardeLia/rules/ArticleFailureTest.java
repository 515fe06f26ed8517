/*
 * Checks that the article detail screen shows its reload prompt in two cases, and that tapping the
 * prompt loads the article. The first case is a failure reply for an unknown id, and the second is
 * a request that never reaches the stub. The open helper builds the detail screen from article id
 * and image extras.
 */
package com.GardeLia.rules;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.NewsDetailActivity;
import com.GardeLia.fragments.InfoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;

/** Job 3: a failed request (null from NetWorkTask) or a failure reply shows the reload prompt; a tap reloads. */
public class ArticleFailureTest extends JobTest {

	static NewsDetailActivity open(String id) {
		Intent i = new Intent().putExtra(InfoFragment.articleId, id).putExtra(InfoFragment.imgUrl, "a.jpg");
		return Robolectric.buildActivity(NewsDetailActivity.class, i).setup().get();
	}

	@Test
	public void reloadPrompt() throws Exception {
		// The stub gives id 999 a failure reply, and the progress bar must be hidden as well as
		// the prompt shown.
		NewsDetailActivity gone = open("999");
		waitFor(() -> gone.findViewById(R.id.show_reload).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, gone.findViewById(R.id.load_pb).getVisibility());

		String port = System.getProperty("http.proxyPort");
		NewsDetailActivity a;
		// Binding port 0 picks a free port and the try closes it again, so pointing http.proxyPort
		// there leaves nothing listening; the unchanged /a/detail count confirms the request never
		// reached the stub.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + s.getLocalPort());
		}
		try {
			int details = BackendStub.count("/a/detail");
			a = open("2");
			waitFor(() -> a.findViewById(R.id.show_reload).getVisibility() == View.VISIBLE);
			assertEquals(details, BackendStub.count("/a/detail"));
		} finally {
			// The earlier port is restored before the tap, so the reload can reach the stub and
			// fill in the title.
			System.setProperty("http.proxyPort", port);
		}
		a.findViewById(R.id.defalut_view).performClick();
		waitFor(() -> a.findViewById(R.id.defalut_view).getVisibility() == View.GONE);
		assertEquals("移动广告投放的新趋势", ((TextView) a.findViewById(R.id.tv_newsDetail_title)).getText().toString());
	}
}
