/*
 * Hosts four tabs in a FragmentTabHost, each pairing an inflated indicator view with a fragment
 * class. Switching to the events, my or video tab calls that fragment's static reload method, but
 * only once its static created flag is set. On start, if the stored isFirst flag is false, the
 * push registration ID is posted to the server. The flag becomes true only after a successful
 * response, so registration is retried on each launch until one succeeds. The back key needs two
 * presses within 2000 ms to exit.
 */
package com.GardeLia.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.GardeLia.R;
import com.GardeLia.fragments.EventsFragment;
import com.GardeLia.fragments.InfoFragment;
import com.GardeLia.fragments.MyFragment;
import com.GardeLia.fragments.VideoFragment;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.utils.SharedPreUtils;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.FragmentTabHost;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private FragmentTabHost tabHost;

	/**
	 * These strings are also the tab ids, and the tab-change listener compares against them.
	 * Renaming one keeps adding and matching tabs consistent.
	 */
	private final String INFO = "资讯", EVENTS = "活动", VIDEO = "视屏", MY = "我的";

	private SharedPreUtils sharedPreUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initViews();
		sharedPreUtils=SharedPreUtils.getInstance(this);
		if(!sharedPreUtils.getBoolean("isFirst")){
			addPush();
		}
		
	}

	private void initViews() {
		
		View infoTabView = LayoutInflater.from(this).inflate(
				R.layout.menu_info_tab, null);
		View myTabView = LayoutInflater.from(this).inflate(
				R.layout.menu_my_tab, null);
		View eventsTabView = LayoutInflater.from(this).inflate(
				R.layout.menu_events_tab, null);
		View videoView = LayoutInflater.from(this).inflate(
				R.layout.menu_video_tab, null);

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		tabHost.addTab(tabHost.newTabSpec(INFO).setIndicator(infoTabView),
				InfoFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(EVENTS)
				.setIndicator(eventsTabView), EventsFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(VIDEO).setIndicator(videoView),
				VideoFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(MY).setIndicator(myTabView),
				MyFragment.class, null);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// The info tab has no reload branch. Only the other three tabs refresh when
				// re-selected, and only after their fragment has set its static created flag.
				if (tabId.equals(EVENTS)) {
					if (EventsFragment.isCreateEvent)
						EventsFragment.getEventsData();
				} else if (tabId.equals(MY)) {
					if (MyFragment.isCreateMy)
						MyFragment.getAboutInfo();
				}
				else if (tabId.equals(VIDEO)) {
					if (VideoFragment.isCreateVideo)
						VideoFragment.loadData();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tabHost = null;
	}

	/**
	 * 拦截返回键
	 */
	private long mExitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For example, presses at t=10000 and t=11500 ms leave a 1500 ms gap, so the second
			// press exits. A second press at t=12500 instead shows the toast again and restarts
			// the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出示例应用",
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				exit();
				// exit() runs first, and then the process is terminated outright.
				System.exit(0);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void addPush(){
		if(Utils.detect(this)){
			String registerId=JPushInterface.getRegistrationID(this);
			// A null or empty registration ID sends nothing and leaves isFirst false, so a later
			// launch tries again.
			if(registerId!=null&&!"".equals(registerId)){
				// The ID is stored before the request, so it is kept even if the server call
				// fails.
				sharedPreUtils.put("registerId", registerId);
				HashMap<String, String> map =new HashMap<String, String>();
				map.put("token", registerId);
				map.put("mobileType", "2");
				NetWorkTask addPush =
						new NetWorkTask(null, 0, "http://api.example/push/add",map, this);
				addPush.execute(new NetWorkTask.ResultHandler() {
					public void handleResult(String content) {
						if(content!=null&&!"".equals(content)){
							try {
								JSONObject jsonObject = new JSONObject(content);
								if(jsonObject.getBoolean("success")){
									// Setting this only on a true success flag is what stops later
									// launches from registering again. A false flag or a parse
									// error leaves it unset.
									sharedPreUtils.put("isFirst", true);
									Log.e("push", "success");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
        }
		else{
			// With no network, code 1 is sent to the shared Utils UI handler and no request is
			// made. isFirst stays false, so registration is attempted on the next launch.
			Utils.getUIHandler(this).sendEmptyMessage(1);
		}	
	}
	
}
