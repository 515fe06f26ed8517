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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.BackendStub;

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
		waitFor(() -> "奔跑吧".equals(text(a, R.id.VideoTitle)) && BackendStub.lastParams("/c/similar") != null
				&& "503".equals(BackendStub.lastParams("/c/similar").get("id")));
		assertEquals("503", BackendStub.lastParams("/c/addviewcount").get("id"));
		assertEquals("美国", text(a, R.id.showCountryValue));
		assertEquals("运动品牌励志广告。", text(a, R.id.videoIntroduce));
		assertEquals(View.GONE, a.findViewById(R.id.vipVideo).getVisibility());

		a.findViewById(R.id.playVideo).performClick();
		VideoView video = (VideoView) a.findViewById(R.id.videoPlay);
		ShadowVideoView sv = shadowOf(video);
		assertTrue(sv.getVideoURIString().endsWith("/upload/creative/503.mp4"));
		sv.setDuration(60000);
		sv.getOnPreparedListener().onPrepared(null);
		SeekBar seek = (SeekBar) a.findViewById(R.id.seekBar);
		assertEquals(60000, seek.getMax());
		assertTrue(video.isPlaying());
		a.findViewById(R.id.controlPlay).performClick();
		assertFalse(video.isPlaying());
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30000, true);
		assertEquals(30000, video.getCurrentPosition());
		assertEquals("0:30", text(a, R.id.duration));
		a.findViewById(R.id.fullScreen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		Configuration land = new Configuration(a.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(land);
		assertEquals(a.getString(R.string.exit_fullscreen_text), text(a, R.id.fullScreen));

		int adds = BackendStub.count("/u/favor/add");
		a.findViewById(R.id.ll_search).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(adds + 1, BackendStub.count("/u/favor/add"));
		assertEquals("18/503/2", BackendStub.lastParams("/u/favor/add").get("uid") + "/" + BackendStub.lastParams("/u/favor/add").get("aid")
				+ "/" + BackendStub.lastParams("/u/favor/add").get("type"));
		assertEquals(R.drawable.collect, shadowOf(((android.widget.ImageView) a.findViewById(R.id.img_Search)).getDrawable()).getCreatedFromResId());

		a.findViewById(R.id.ll_filter).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		ShareEntity e = (ShareEntity) share.getSerializableExtra("share");
		assertEquals("奔跑吧", e.getShareTitle());
		assertEquals("http://www.videoapp.example/c/503", e.getShareUrl());
	}
}
