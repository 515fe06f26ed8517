/*
 * Checks the favourite star on an article and on a creative video. The logged-out star opens
 * login; after the login result a /u/favor/check runs. A click adds the favourite and swaps the
 * star image. A fresh activity must read that state back from a new check. waitCheck ties each
 * check to the expected uid and type, "1" for articles and "2" for videos here.
 */
package com.GardeLia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.LoginActivity;
import com.GardeLia.activity.NewsDetailActivity;
import com.GardeLia.activity.PlayVideoActivity;
import com.GardeLia.fragments.InfoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the star favourites an article or a creative video (login first) and reads the state back. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the screen starts in touch mode, as on a device
public class FavouriteTest extends JobTest {

	/**
	 * Drawables inflated from the same resource share a ConstantState, so comparing states tells
	 * which image the view holds.
	 */
	static boolean shows(ImageView v, int res) {
		return v.getDrawable().getConstantState().equals(v.getContext().getDrawable(res).getConstantState());
	}

	/**
	 * Waits until the check count passes before, then inspects the newest check's parameters.
	 */
	static void waitCheck(int before, String uid, String type) throws Exception {
		waitFor(() -> BackendStub.count("/u/favor/check") > before);
		Map<String, String> p = BackendStub.lastParams("/u/favor/check");
		assertEquals(uid, p.get("uid"));
		assertEquals(type, p.get("type"));
	}

	@Test
	public void favourite() throws Exception {
		String uid = register("https://api.example/u/register", "email", "fav" + System.nanoTime() + "@mail.example");
		Intent open = new Intent().putExtra(InfoFragment.articleId, "9").putExtra(InfoFragment.imgUrl, "a9.jpg");
		NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		ImageView star = (ImageView) a.findViewById(R.id.img_collect);
		// Share and star show on opening; 发表 takes their place only once the comment box has focus.
		waitFor(() -> a.findViewById(R.id.defalut_view).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_sharedAndCollect).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_issue).getVisibility());
		// Focusing the comment box must hide ll_sharedAndCollect and show tv_issue.
		a.findViewById(R.id.et_comment).requestFocus();
		assertEquals(View.GONE, a.findViewById(R.id.ll_sharedAndCollect).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_issue).getVisibility());
		// Logged out, the star must start LoginActivity instead of adding a favourite.
		star.performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		login(uid, "fav", false);
		// Counted before the result is delivered, so waitCheck sees the check that the login
		// result triggers.
		int checks = BackendStub.count("/u/favor/check");
		shadowOf(a).receiveResult(login, 1, new Intent());
		waitCheck(checks, uid, "1");
		// Before the add, the star must show uncollect and not collect.
		assertTrue(shows(star, R.drawable.uncollect) && !shows(star, R.drawable.collect));
		star.performClick();
		waitFor(() -> shows(star, R.drawable.collect));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> add = BackendStub.lastParams("/u/favor/add");
		// uid, aid and type are joined with "/" and compared as one string, e.g. uid + "/9/1" for
		// article 9.
		assertEquals(uid + "/9/1", add.get("uid") + "/" + add.get("aid") + "/" + add.get("type"));

		checks = BackendStub.count("/u/favor/check");
		// A second activity with the same intent must show the collected star from its own check,
		// not from memory.
		Activity again = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		waitCheck(checks, uid, "1");
		waitFor(() -> shows((ImageView) again.findViewById(R.id.img_collect), R.drawable.collect));

		Intent video = new Intent().putExtra("VideoDetailId", 505).putExtra("from", "creative");
		checks = BackendStub.count("/u/favor/check");
		PlayVideoActivity v = Robolectric.buildActivity(PlayVideoActivity.class, video).setup().get();
		waitCheck(checks, uid, "2");
		// On the video screen the favourite control is the title bar's ll_search, with img_Search
		// as the star.
		v.findViewById(R.id.title_relative).findViewById(R.id.ll_search).performClick();
		ImageView vstar = (ImageView) v.findViewById(R.id.img_Search);
		waitFor(() -> vstar.getDrawable() != null && shows(vstar, R.drawable.collect));
		add = BackendStub.lastParams("/u/favor/add");
		// Video 505 must be added with type "2".
		assertEquals(uid + "/505/2", add.get("uid") + "/" + add.get("aid") + "/" + add.get("type"));
	}
}
