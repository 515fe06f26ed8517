/*
 * Base for the screens here. onCreate adds the instance to a static list shared by all screens,
 * caches the display density and creates the WeChat, Weibo and QQ handles that subclasses use
 * through protected fields. onDestroy removes the instance from that list again. exit walks the
 * list to finish every screen still open.
 */
package com.GardeLia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: screen density, the share SDK handles and the list of open activities.
 */
public class BaseActivity extends FragmentActivity {
	private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * Shared by all instances: a screen stays here from its onCreate until its onDestroy.
	 */
	private static List<Activity> activities = new ArrayList<Activity>();

	protected float density;
	protected IWXAPI wxAPI;
	protected IWeiboShareAPI mIWeiboShareAPI;
	protected Tencent mTencent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
		density = getResources().getDisplayMetrics().density;
		wxAPI = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		wxAPI.registerApp(WX_APP_ID);
		mIWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WEIBO_APP_KEY);
		mIWeiboShareAPI.registerApp();
		mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	/** Finishes every open activity. */
	public void exit() {
		// The loop walks a copy, so entries that onDestroy removes from the shared list cannot
		// disturb it.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
