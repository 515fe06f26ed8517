/*
 * Checks that NewsDetailActivity loads an article and keeps a thumbnail as a byte array in the
 * ObjectContainer singleton, and that its share button opens ShareActivity. Each share button
 * builds a request for its SDK, and the test reads the last request each SDK class recorded. These
 * are three scenes through WXAPIFactory, a text-and-image message through WeiboShareSDK, and QQ
 * and Qzone bundles through Tencent. The thumbnail travels between the two activities only through
 * ObjectContainer, so the test waits for it before opening the panel. Finally, WXEntryActivity
 * started with error code 0 must report 分享成功.
 */
package com.GardeLia.jobs;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.NewsDetailActivity;
import com.GardeLia.activity.ShareActivity;
import com.GardeLia.utils.ObjectContainer;
import com.GardeLia.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: an article's share panel hands title, summary, url and thumbnail to each SDK; WeChat's reply shows as a toast. */
public class ShareTest extends JobTest {
	/**
	 * These are the article values expected for id 1. IMG is the full image address the QQ bundles
	 * must carry, while the detail intent only gets the relative imgUrl.
	 */
	private static final String TITLE = "品牌升级的五个关键步骤", SUMMARY = "从定位到视觉，拆解一次完整的品牌升级。",
			URL = "http://www.news.example/a/1", IMG = "http://image.news.example:808/upload/article/a1.jpg";

	@Test
	public void articleSharedToEveryTarget() throws Exception {
		Intent detail = new Intent().putExtra("articleId", "1").putExtra("imgUrl", "article/a1.jpg");
		NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
		TextView title = (TextView) news.findViewById(R.id.tv_newsDetail_title);
		// The title and the thumbnail both load asynchronously, so the test waits for both before
		// sharing.
		waitFor(() -> TITLE.equals(title.getText().toString()) && ObjectContainer.getInstance().getObj() != null);
		byte[] thumb = (byte[]) ObjectContainer.getInstance().getObj();
		// The thumbnail must be non-empty and at most 32768 bytes, and every target below must
		// receive these same bytes.
		assertTrue(thumb.length > 0 && thumb.length <= 32768);
		news.findViewById(R.id.img_shared).performClick();
		Intent panel = shadowOf(news).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), panel.getComponent().getClassName());
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, panel).setup().get();

		// The buttons are listed in scene order, so each loop index is the scene number its
		// request must carry: 0, 1 and 2.
		int[] buttons = {R.id.weChartShare, R.id.weChartmomentsShare, R.id.weChartFavorite};
		for (int scene = 0; scene < 3; scene++) {
			share.findViewById(buttons[scene]).performClick();
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
			assertEquals(scene, req.scene);
			assertEquals(TITLE, req.message.title);
			assertEquals(SUMMARY, req.message.description);
			assertEquals(URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
			// The image goes to these targets as the stored bytes, not as a URL.
			assertArrayEquals(thumb, req.message.thumbData);
		}
		share.findViewById(R.id.sinaShare).performClick();
		SendMultiMessageToWeiboRequest wb = (SendMultiMessageToWeiboRequest) WeiboShareSDK.getLastRequest();
		// The text is the title in 【】 brackets, followed by the summary and the URL, each on its
		// own line.
		assertEquals("【" + TITLE + "】\n" + SUMMARY + "\n" + URL, wb.multiMessage.textObject.text);
		assertArrayEquals(thumb, ((com.sina.weibo.sdk.api.ImageObject) wb.multiMessage.mediaObject).imageData);
		share.findViewById(R.id.qqShare).performClick();
		Bundle qq = Tencent.getLastShareParams();
		// QQ gets the image as a URL string rather than bytes.
		assertEquals(Arrays.asList(TITLE, SUMMARY, URL, IMG), Arrays.asList(qq.getString(QQShare.SHARE_TO_QQ_TITLE),
				qq.getString(QQShare.SHARE_TO_QQ_SUMMARY), qq.getString(QQShare.SHARE_TO_QQ_TARGET_URL), qq.getString(QQShare.SHARE_TO_QQ_IMAGE_URL)));
		share.findViewById(R.id.qzoneShare).performClick();
		Bundle qz = Tencent.getLastShareParams();
		// Qzone's bundle is checked for title and URL only, and its image is sent as a one-item
		// list under the QzoneShare key.
		assertEquals(Arrays.asList(TITLE, URL), Arrays.asList(qz.getString(QQShare.SHARE_TO_QQ_TITLE), qz.getString(QQShare.SHARE_TO_QQ_TARGET_URL)));
		assertEquals(Arrays.asList(IMG), qz.getStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL));

		// Building WXEntryActivity with EXTRA_ERR_CODE 0 delivers a reply that the activity
		// reports as success.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0)).setup();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
