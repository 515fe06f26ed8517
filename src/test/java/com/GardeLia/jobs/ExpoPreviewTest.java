/*
 * Opens the expo web page. It checks the loaded URL and drives the WebViewClient callbacks by
 * hand: the finished callback must hide the spinner, and an error must load an error page. Share
 * then opens ShareActivity with the expo's entity. A QQ share from that panel must pass the page
 * URL and logo image URL to Tencent.
 */
package com.GardeLia.jobs;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.BigPreviewActivity;
import com.GardeLia.activity.ShareActivity;
import com.GardeLia.entitys.ShareEntity;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the expo page loads (spinner hidden, error page on failure); share opens the panel with the expo's details. */
public class ExpoPreviewTest extends JobTest {

	@Test
	public void pageLoadsAndShares() throws Exception {
		BigPreviewActivity expo = Robolectric.buildActivity(BigPreviewActivity.class).setup().get();
		WebView web = (WebView) expo.findViewById(R.id.wv_bigPriview);
		ShadowWebView sw = shadowOf(web);
		assertEquals("http://expo.site.example", sw.getLastLoadedUrl());
		// Calling the client callbacks directly stands in for a real load.
		sw.getWebViewClient().onPageFinished(web, "http://expo.site.example");
		assertEquals(View.GONE, expo.findViewById(R.id.pbloading).getVisibility());
		// Error code -2 must make the client load inline data containing 页面未找到.
		sw.getWebViewClient().onReceivedError(web, -2, "down", "http://expo.site.example");
		assertTrue(sw.getLastLoadData().data.contains("页面未找到"));

		expo.findViewById(R.id.ll_filter).performClick();
		Intent panel = shadowOf(expo).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), panel.getComponent().getClassName());
		ShareEntity entity = (ShareEntity) panel.getSerializableExtra("share");
		assertEquals("样例站传播业大展", entity.getShareTitle());
		// The panel is built from the very intent the expo page started, so its QQ button shares
		// that entity.
		Robolectric.buildActivity(ShareActivity.class, panel).setup().get().findViewById(R.id.qqShare).performClick();
		assertEquals("http://expo.site.example", Tencent.getLastShareParams().getString(QQShare.SHARE_TO_QQ_TARGET_URL));
		assertEquals("http://expo.site.example/image/logoTop2.png", Tencent.getLastShareParams().getString(QQShare.SHARE_TO_QQ_IMAGE_URL));
	}
}
