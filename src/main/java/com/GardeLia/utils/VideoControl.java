/*
 * Drives a VideoView using caller-supplied widgets. videoPlay sets the source and wires the
 * listeners: once prepared, the seek bar range becomes the duration in milliseconds, the caller's
 * runnable is posted after one second and playback starts; on error or completion the video frame
 * is hidden. reStartOrPause toggles playback and its icon, posting the same kind of runnable again
 * when resuming.
 */
package com.GardeLia.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.GardeLia.R;

public class VideoControl {

	public static String handleTime(int process) {
		// Milliseconds become minutes and seconds with no zero padding, so 65000 gives "1:5".
		int allSecond = process / 1000;
		int m = allSecond / 60;
		int second = allSecond % 60;
		return m + ":" + second;
	}

	public static void videoPlay(final Context context,
			final LinearLayout videoTipLinear, final FrameLayout videoFrame,
			final ProgressBar loadVideo, final Runnable runnable,
			final SeekBar seekBar, final VideoView videoPlay,
			final TextView duration, String videoPath) {

		Uri video = Uri.parse(videoPath);
		videoPlay.setVideoURI(video);
		videoPlay.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Progress and duration share milliseconds, so seek bar positions map directly to
				// seekTo.
				seekBar.setMax(videoPlay.getDuration());
				seekBar.postDelayed(runnable, 1000);
				videoPlay.start();
				loadVideo.setVisibility(View.GONE);
			}
		});
		videoPlay.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				// The what and extra codes are checked independently, so one error can raise two
				// toasts.
				switch (what) {
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					Utils.showToast(context, "连接服务器失败");
					break;
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					Utils.showToast(context, "不支持此格式的文件");
					break;
				default:
					break;
				}
				switch (extra) {
				case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
					Utils.showToast(context, "文件格式错误");
					break;
				case MediaPlayer.MEDIA_ERROR_MALFORMED:
					Utils.showToast(context, "文件格式错误");
					break;
				case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
					Utils.showToast(context, "网络超时");
					break;
				case MediaPlayer.MEDIA_ERROR_IO:
					Utils.showToast(context, "网络异常");
					break;
				default:
					break;
				}
				videoFrame.setVisibility(View.GONE);
				// Returning true marks the error as handled, so the completion listener is not
				// called for it.
				return true;
			}
		});

		videoPlay.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				videoPlay.stopPlayback();
				videoFrame.setVisibility(View.GONE);
				videoTipLinear.setVisibility(View.VISIBLE);
			}
		});
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek; progress set from code does not move playback.
				if (fromUser) {
					videoPlay.seekTo(progress);
					duration.setText(handleTime(progress));
				}

			}
		});

	}

	/**
	 * 重新播放或者暂停
	 */
	public static void reStartOrPause(VideoView videoPlay,
			ImageView controlPlay, SeekBar seekBar, Runnable onEverySecond) {

		if (videoPlay.isPlaying()) {
			videoPlay.pause();
			controlPlay.setImageResource(R.drawable.ic_play_arrow);
		} else {
			// The runnable is posted only when resuming; pausing posts nothing.
			seekBar.postDelayed(onEverySecond, 1000);
			controlPlay.setImageResource(R.drawable.ic_pause);
			videoPlay.start();
		}

	}

}
