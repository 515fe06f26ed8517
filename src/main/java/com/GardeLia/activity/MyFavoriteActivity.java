/*
 * Shows the user's saved items as two tabs, one hosting ArticleCollectFragment and one hosting
 * VideoCollectFragment, under a title bar with a back icon. The title back icon and the hardware
 * back key both set result code 1 before finishing, so a caller that started this screen for a
 * result gets the same code either way.
 */
package com.GardeLia.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GardeLia.R;
import com.GardeLia.fragments.ArticleCollectFragment;
import com.GardeLia.fragments.VideoCollectFragment;
import com.GardeLia.views.FragmentTabHost;
import com.GardeLia.views.TitleRightTextView;

/**
 * 我的收藏
 * 
 */
public class MyFavoriteActivity extends BaseActivity {

	/**
	 * Indicator text for the article tab. The tags "0" and "1" passed to newTabSpec identify the
	 * tabs; these labels are only display text.
	 */
	private final String ARTICLE = "文章";
	private final String VIDEO = "视频";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favor);
		initViews();
	}

	private void initViews() {
		RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
		TitleRightTextView titleRight = new TitleRightTextView(title);
		titleRight.setTitle(R.drawable.back, getString(R.string.my_collect_text), null);
		titleRight.setListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(1);
				finish();
			}
		}, null);
		
		FragmentTabHost favorTab = (FragmentTabHost) findViewById(android.R.id.tabhost);
		favorTab.setup(this, getSupportFragmentManager(),R.id.realtabcontent);
		favorTab.addTab(
			favorTab.newTabSpec("0").setIndicator(ARTICLE),
			ArticleCollectFragment.class, 
			null
		);
		favorTab.addTab(
			favorTab.newTabSpec("1").setIndicator(VIDEO),
			VideoCollectFragment.class, 
			null
		);
		// Runs after both addTab calls, so the tab widget already holds one indicator per tab.
		// Each indicator's android.R.id.title view is cast to TextView and made black at size 16.
		for(int i=0; i< favorTab.getTabWidget().getChildCount(); i++){
			TextView tv = (TextView) favorTab.
					getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(16);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(1);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
