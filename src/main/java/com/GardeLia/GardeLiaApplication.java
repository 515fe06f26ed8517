package com.GardeLia;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the image loader (memory and disk cache) and JPush before any screen starts.
 */
public class GardeLiaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Loader threads run two steps below normal priority, and memory keeps one size per image.
		// The disk cache is 50 * 1024 * 1024 = 52,428,800 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheSize(50 * 1024 * 1024)
				.build();
		ImageLoader.getInstance().init(config);
		// JPush logging is off; init runs once per process, here.
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}
}
