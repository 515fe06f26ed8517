/*
 * Checks the article detail comment box from the outside. Focusing the box shows the send button.
 * Sending while logged out starts LoginActivity. Once a login result comes back, a blank text adds
 * no /u/comment/add call and a real text does. The real post must carry uid, aid and content,
 * clear the box, and come back as the first row of the reloaded comment list.
 */
package com.GardeLia.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.LoginActivity;
import com.GardeLia.activity.NewsDetailActivity;
import com.GardeLia.fragments.InfoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the comment box asks for login, ignores blank text, posts and reloads the comments. */
public class CommentTest extends JobTest {

	@Test
	public void comment() throws Exception {
		// Article id "5" set here is what the post must later report as aid.
		Intent open = new Intent().putExtra(InfoFragment.articleId, "5").putExtra(InfoFragment.imgUrl, "a5.jpg");
		NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		EditText box = (EditText) a.findViewById(R.id.et_comment);
		View send = a.findViewById(R.id.tv_issue);
		// Focus must come first: the send view stays GONE until the comment box has focus, as
		// FavouriteTest shows.
		box.requestFocus();
		assertEquals(View.VISIBLE, send.getVisibility());
		box.setText("写得好");
		send.performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		login("17", "alice", true);
		// Request code 1 with an empty Intent is the login result; the sends below depend on the
		// activity treating it as a finished login.
		shadowOf(a).receiveResult(login, 1, new Intent());
		// The count is taken after login, so only the two sends below can change it; the blank
		// send must add nothing, or posts + 1 fails.
		int posts = BackendStub.count("/u/comment/add");
		box.setText("   ");
		send.performClick();
		// System.nanoTime keeps the text unique, so the list check cannot match a comment left by
		// an earlier run.
		String text = "评论" + System.nanoTime();
		box.setText(text);
		send.performClick();
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(posts + 1, BackendStub.count("/u/comment/add"));
		assertEquals(text, BackendStub.lastParams("/u/comment/add").get("content"));
		assertEquals("17", BackendStub.lastParams("/u/comment/add").get("uid"));
		assertEquals("5", BackendStub.lastParams("/u/comment/add").get("aid"));
		assertEquals("", box.getText().toString());
		ListView comments = (ListView) a.findViewById(R.id.commentList);
		// The newest comment is expected at adapter position 0 once the list reloads.
		waitFor(() -> comments.getCount() > 0 && text.equals(((TextView) comments.getAdapter().getView(0, null, comments)
				.findViewById(R.id.newsdetail_content)).getText().toString()));
	}
}
