/*
 * Drives PlayVideoActivity against BackendStub in three tests. The first covers a creative video's
 * details, playback controls, fullscreen, favourite and share. The second checks that playback
 * pauses when the activity leaves the screen and resumes on return. The third covers a course and
 * a creative opened while a local proxy rewrites chosen replies. ShadowVideoView plays nothing, so
 * the tests set the duration and fire the prepared callback themselves. The through helper points
 * http.proxyPort at its own HttpServer for one activity start and restores it afterwards.
 */
package com.GardeLia.jobs;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.PlayVideoActivity;
import com.GardeLia.activity.ShareActivity;
import com.GardeLia.entitys.ShareEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.BackendStub;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: a creative video's details, play, pause, seek, fullscreen, favourite and share. */
public class PlayVideoTest extends JobTest {

	@Test
	public void creativeDetailsPlaybackFavouriteShare() throws Exception {
		login("18", "bob", false);
		ActivityController<PlayVideoActivity> c = Robolectric.buildActivity(PlayVideoActivity.class,
				new Intent().putExtra(PlayVideoActivity.FROM, "creative").putExtra(PlayVideoActivity.VIDEODETAILID, 503)).setup();
		PlayVideoActivity a = c.get();
		// Title and similar videos come from separate requests, so wait for both; lastParams is
		// null until /c/similar is called.
		waitFor(() -> "奔跑吧".equals(text(a, R.id.VideoTitle)) && BackendStub.lastParams("/c/similar") != null
				&& "503".equals(BackendStub.lastParams("/c/similar").get("id")));
		// Opening the video also records a view for id 503.
		assertEquals("503", BackendStub.lastParams("/c/addviewcount").get("id"));
		assertEquals("美国", text(a, R.id.showCountryValue));
		assertEquals("运动品牌励志广告。", text(a, R.id.videoIntroduce));
		assertEquals(View.GONE, a.findViewById(R.id.vipVideo).getVisibility());

		a.findViewById(R.id.playVideo).performClick();
		VideoView video = (VideoView) a.findViewById(R.id.videoPlay);
		ShadowVideoView sv = shadowOf(video);
		assertTrue(sv.getVideoURIString().endsWith("/upload/creative/503.mp4"));
		// The duration is set and onPrepared fired by hand; the seek bar max then becomes 60000
		// ms.
		sv.setDuration(60000);
		sv.getOnPreparedListener().onPrepared(null);
		SeekBar seek = (SeekBar) a.findViewById(R.id.seekBar);
		assertEquals(60000, seek.getMax());
		assertTrue(video.isPlaying());
		a.findViewById(R.id.controlPlay).performClick();
		assertFalse(video.isPlaying());
		// fromUser true makes the listener seek; 30000 ms shows as 0:30.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30000, true);
		assertEquals(30000, video.getCurrentPosition());
		assertEquals("0:30", text(a, R.id.duration));
		a.findViewById(R.id.fullScreen).performClick();
		// The button only requests landscape; configurationChange below delivers it so the button
		// text can change.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		Configuration land = new Configuration(a.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(land);
		assertEquals(a.getString(R.string.exit_fullscreen_text), text(a, R.id.fullScreen));

		int adds = BackendStub.count("/u/favor/add");
		// ll_search acts as the favourite button here: it must post uid 18, aid 503, type 2.
		a.findViewById(R.id.ll_search).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(adds + 1, BackendStub.count("/u/favor/add"));
		assertEquals("18/503/2", BackendStub.lastParams("/u/favor/add").get("uid") + "/" + BackendStub.lastParams("/u/favor/add").get("aid")
				+ "/" + BackendStub.lastParams("/u/favor/add").get("type"));
		assertEquals(R.drawable.collect, shadowOf(((android.widget.ImageView) a.findViewById(R.id.img_Search)).getDrawable()).getCreatedFromResId());

		// ll_filter starts ShareActivity with a ShareEntity under "share".
		a.findViewById(R.id.ll_filter).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		ShareEntity e = (ShareEntity) share.getSerializableExtra("share");
		assertEquals("奔跑吧", e.getShareTitle());
		assertEquals("http://www.videoapp.example/c/503", e.getShareUrl());
	}

	static ActivityController<PlayVideoActivity> open(String from, int id) {
		return Robolectric.buildActivity(PlayVideoActivity.class,
				new Intent().putExtra(PlayVideoActivity.FROM, from).putExtra(PlayVideoActivity.VIDEODETAILID, id)).setup();
	}

	@Test
	public void leavingWhilePlayingPauses() throws Exception {
		ActivityController<PlayVideoActivity> c = open("creative", 503);
		PlayVideoActivity a = c.get();
		waitFor(() -> "奔跑吧".equals(text(a, R.id.VideoTitle)));
		a.findViewById(R.id.playVideo).performClick();
		VideoView video = (VideoView) a.findViewById(R.id.videoPlay);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
		// Pause and stop must halt playback; restart and resume must start it again.
		c.pause().stop();
		assertFalse(video.isPlaying());
		c.restart().resume();
		assertTrue(video.isPlaying());
		c.pause().stop();
		c.destroy();
		// Runs main-looper tasks due within two seconds after destroy, so leftover callbacks run
		// inside this test.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/** Opens id with http going through a proxy that answers URIs holding key with body and passes the rest to the stand-in. */
	static PlayVideoActivity through(String key, String body, String from, int id) throws Exception {
		// Remember the current proxy port: unmatched requests are relayed to it and it is restored
		// afterwards.
		String port = System.getProperty("http.proxyPort");
		AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system pick a free port.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", ex -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			// The request URI is a full URL, as clients send to a proxy, which is why toURL can
			// refetch it.
			boolean hit = ex.getRequestURI().toString().contains(key);
			if (!hit) {
				try (InputStream in = ex.getRequestURI().toURL().openConnection(
						new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.parseInt(port)))).getInputStream()) {
					b = in.readAllBytes();
				}
			}
			// -1 tells HttpServer there is no body; 0 would mean a chunked reply.
			ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
			// Counted after the reply is sent, so the waitFor below returns only once a rewritten
			// reply has gone out.
			if (hit) hits.incrementAndGet();
		});
		proxy.start();
		System.setProperty("http.proxyPort", "" + proxy.getAddress().getPort());
		try {
			PlayVideoActivity a = open(from, id).get();
			waitFor(() -> hits.get() > 0);
			return a;
		} finally {
			System.setProperty("http.proxyPort", port);
			proxy.stop(0);
		}
	}

	@Test
	public void courseShareWithoutTopicAndUnreadableDetail() throws Exception {
		// The topic has not come: the course still shares once its details show.
		PlayVideoActivity c = through("action=subject", "", PlayVideoActivity.COLLEGE, 902);
		c.findViewById(R.id.ll_filter).performClick();
		assertEquals("品牌架构设计", ((ShareEntity) shadowOf(c).getNextStartedActivity().getSerializableExtra("share")).getShareTitle());

		// A detail reply that is not JSON shows the reload prompt; a tap loads it again.
		PlayVideoActivity v = through("/c/detail", "<html>busy</html>", "creative", 503);
		waitFor(() -> v.findViewById(R.id.show_reload).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, v.findViewById(R.id.load_pb).getVisibility());
		// By now through has stopped its proxy, so this reload gets the normal reply.
		v.findViewById(R.id.defalut_view).performClick();
		waitFor(() -> "奔跑吧".equals(text(v, R.id.VideoTitle)));
	}
}
