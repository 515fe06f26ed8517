/*
 * Shows a fixed exhibition page in a WebView under a title bar with back and share buttons. The
 * share button fills a ShareEntity with a fixed title, summary, page address and image address,
 * and passes it to ShareActivity as the "share" extra. The WebView keeps all link navigation
 * inside itself and swaps in a generated error page when loading fails. It hides the loading
 * spinner when a page finishes.
 */
package com.GardeLia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.GardeLia.R;
import com.GardeLia.entitys.ShareEntity;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.TitleViews;

public class BigPreviewActivity extends BaseActivity {
	private RelativeLayout title;
	private WebView wv_bigPriview;
	private ProgressBar pbloading;
	private String errorHtml = "";
	private final String URL = "http://expo.site.example";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigpriview);
		// The error markup is built before initEvent, so onReceivedError always has it ready.
		errorHtml = Utils.getErrorHtmlData("页面未找到");
		initViews();
		initEvent();
	}

	private void initViews() {
		title = (RelativeLayout) findViewById(R.id.title_relative);
		wv_bigPriview = (WebView) findViewById(R.id.wv_bigPriview);
		pbloading = (ProgressBar) findViewById(R.id.pbloading);
	}

	private void initEvent() {
		TitleViews titleViews = new TitleViews(title);
		titleViews.setTitle(R.drawable.back,
				getString(R.string.meihua_propagate_bigPreview), -1,
				R.drawable.shared);
		titleViews.setListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}

		}, null, new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareEntity shareEntity = new ShareEntity();
				shareEntity.setShareTitle("样例站传播业大展");
				shareEntity.setShareSummary("样例站");
				shareEntity.setShareUrl("http://expo.site.example");
				shareEntity
						.setShareImageUrl("http://expo.site.example/image/logoTop2.png");
				Intent shareIntent = new Intent(BigPreviewActivity.this,
						ShareActivity.class);
				shareIntent.putExtra("share", shareEntity);
				startActivity(shareIntent);

			}

		});
		// A wide viewport plus overview mode lays the page out at its own width, then zooms out to
		// fit the screen.
		wv_bigPriview.getSettings().setUseWideViewPort(true);
		wv_bigPriview.getSettings().setLoadWithOverviewMode(true);
		wv_bigPriview.getSettings().setJavaScriptEnabled(true);
		wv_bigPriview.getSettings().setBuiltInZoomControls(true);
		wv_bigPriview.loadUrl(URL);
		wv_bigPriview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this WebView
				// instead of handing it to a browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Replaces the failed page with the prebuilt error page. A null encoding makes
				// loadData treat the string as plain text, not base64.
				view.loadData(errorHtml, "text/html;charset=UTF-8", null);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// This also runs for the error page, so the spinner hides after a failure too.
				pbloading.setVisibility(View.GONE);
			}

		});
	}
}
