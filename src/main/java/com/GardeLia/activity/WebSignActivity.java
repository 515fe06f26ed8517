/*
 * Shows the page at the intent's "url" extra in a WebView with JavaScript, wide viewport and zoom
 * enabled, under a title bar whose back button closes the screen. Links open inside the same view,
 * a load error swaps the content for a generated error page, and the progress bar is hidden when a
 * page finishes.
 */
package com.GardeLia.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.GardeLia.R;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.TitleRightTextView;

/**
 * 扫一扫
 * 
 */
public class WebSignActivity extends BaseActivity {

	private String url;
	private ProgressBar pb;
	private String errorHtml = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_websign);
		// Built once up front so the error callback only loads a ready string.
		errorHtml = Utils.getErrorHtmlData("页面未找到");
		url = getIntent().getStringExtra("url");
		initViews();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
		TitleRightTextView titleRight = new TitleRightTextView(title);
		titleRight.setTitle(R.drawable.back, "扫一扫", null);
		titleRight.setListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						finish();
					}
				}, null);

		WebView webSignUp = (WebView) findViewById(R.id.webSignUp);
		pb = (ProgressBar) findViewById(R.id.signPg);

		webSignUp.getSettings().setUseWideViewPort(true);
		webSignUp.getSettings().setLoadWithOverviewMode(true);
		webSignUp.getSettings().setJavaScriptEnabled(true);
		webSignUp.getSettings().setBuiltInZoomControls(true);

		webSignUp.loadUrl(url);

		webSignUp.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading keeps every link in this WebView instead of handing
				// it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.loadData(errorHtml, "text/html;charset=UTF-8", null);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Nothing in this class shows the bar again, so it stays hidden after the first
				// finished page.
				pb.setVisibility(View.GONE);
			}
		});
	}
}
