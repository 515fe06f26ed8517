/*
 * Shares one article, passed in as a ShareEntity under the "share" extra, to WeChat (chat, moments
 * or favourites), Weibo, QQ or Qzone, one button each. Thumbnail bytes are read from the
 * ObjectContainer singleton, and the API objects wxAPI, mIWeiboShareAPI and mTencent are inherited
 * from BaseActivity. WeChat and QQ requests close the activity right after sending, while a Weibo
 * share closes it in onResponse, after the Weibo app hands control back through onNewIntent.
 * Outcomes are posted to the UI handler as message 3 for success, 4 for failure and 5 for cancel,
 * the same way by the Weibo and QQ callbacks.
 */
package com.GardeLia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.GardeLia.R;
import com.GardeLia.entitys.ShareEntity;
import com.GardeLia.utils.AccessTokenKeeper;
import com.GardeLia.utils.ObjectContainer;
import com.GardeLia.utils.Utils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareActivity extends BaseActivity implements OnClickListener,
		IWeiboHandler.Response {

	/**
	 * Compared with the API level the installed WeChat reports; the chosen scene is set on the
	 * request only when that level is above this value.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Local scene codes passed from onClick to sendWxMessage and mapped there to the SDK's own
	 * constants.
	 */
	private static final int WXSceneSession = 0;// 聊天界面

	private static final int WXSceneTimeline = 1;// 朋友圈

	private static final int WXSceneFavorite = 2;// 收藏

	private ShareEntity shareEntity;
	
	/**
	 * Same string as the extra key onCreate reads the ShareEntity from.
	 */
	public static final String SHARE = "share";

	/**
	 * Loaded from stored credentials before each Weibo share and replaced when an authorization
	 * completes.
	 */
	private Oauth2AccessToken accessToken;

	// 微博Web授权类，提供登陆等功能
	private SsoHandler ssoHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every share path calls methods on this object, so the starting intent has to carry this
		// extra.
		shareEntity = (ShareEntity) getIntent().getSerializableExtra("share");
		setContentView(R.layout.share_dialog);
		initView();
	}

	private void initView() {
		TextView weChartShare = (TextView) findViewById(R.id.weChartShare);
		TextView weChartMomentsShare = (TextView) findViewById(R.id.weChartmomentsShare);
		TextView weChartFavorite = (TextView) findViewById(R.id.weChartFavorite);
		TextView sinaShare = (TextView) findViewById(R.id.sinaShare);
		TextView qqShare = (TextView) findViewById(R.id.qqShare);
		TextView qzoneShare = (TextView) findViewById(R.id.qzoneShare);
		weChartShare.setOnClickListener(this);
		weChartMomentsShare.setOnClickListener(this);
		weChartFavorite.setOnClickListener(this);
		sinaShare.setOnClickListener(this);
		qqShare.setOnClickListener(this);
		qzoneShare.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weChartShare:
			sendWxMessage(WXSceneSession);
			break;
		case R.id.weChartmomentsShare:
			sendWxMessage(WXSceneTimeline);
			break;
		case R.id.weChartFavorite:
			sendWxMessage(WXSceneFavorite);
			break;
		case R.id.sinaShare:
			sendWeiboMessage();
			break;
		case R.id.qqShare:
			shareToQQ(0);
			break;
		case R.id.qzoneShare:
			shareToQQ(1);
			break;
		}
	}

	private void sendWxMessage(int scene) {
		// Without WeChat installed only a toast is shown, and the screen still closes below.
		if (wxAPI.isWXAppInstalled()) {
			WXWebpageObject webPageObject = new WXWebpageObject();
			webPageObject.webpageUrl = shareEntity.getShareUrl();
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = webPageObject;
			msg.title = shareEntity.getShareTitle();
			msg.description = shareEntity.getShareSummary();
			byte[] bytes = (byte[]) ObjectContainer.getInstance().getObj();
			// A thumbnail is attached only when it is non-empty and at most 32768 bytes (1024 *
			// 32); a 40000-byte image is left off and the message goes without one.
			if (bytes != null && bytes.length > 0 && bytes.length <= 1024 * 32) {
				msg.thumbData = bytes;
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// When the reported level is not above the constant, req.scene keeps the request's own
			// default whichever button was pressed.
			if (wxAPI.getWXAppSupportAPI() > TIMELINE_SUPPORTED_VERSION) {
				if (scene == WXSceneSession) {
					req.scene = SendMessageToWX.Req.WXSceneSession;// 好友
				} else if (scene == WXSceneTimeline) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;// 朋友圈
				} else {
					// Any scene value other than chat or moments falls here as favourites.
					req.scene = SendMessageToWX.Req.WXSceneFavorite;// 收藏

				}
			}
			wxAPI.sendReq(req);
		} else{
			Utils.showToast(this, "请先安装微信");
		}
		// Runs on both branches, so the screen closes as soon as the request is handed to WeChat.
		finish();
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	public void sendWeiboMessage() {
		TextObject textObject = new TextObject();
		// The Weibo text joins the title in brackets, the summary and the link, one per line.
		textObject.text = "【" + shareEntity.getShareTitle() + "】\n"
				+ shareEntity.getShareSummary() + "\n"
				+ shareEntity.getShareUrl();
		ImageObject imageObject = new ImageObject();
		byte[] bytes = (byte[]) ObjectContainer.getInstance().getObj();
		// Unlike WeChat there is no size cap here, and with no bytes an empty array is sent rather
		// than null.
		if (bytes != null && bytes.length > 0) {
			imageObject.imageData = bytes;
		} else {
			imageObject.imageData = new byte[] {};
		}

		// 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = textObject;
		weiboMessage.mediaObject = imageObject;

		// 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		AuthInfo authInfo = new AuthInfo(getApplicationContext(), "YOUR_WEIBO_APP_KEY", "http://www.newsportal.example/Society/SinaConnect.aspx", "");
		accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
		// A saved token lets the request go out with it directly; otherwise SSO authorization is
		// started and the request is sent without a token right after.
		if(accessToken != null){
			mIWeiboShareAPI.sendRequest(this, request, authInfo, accessToken.getToken(), new weiboAuthListener());
		}else{
			ssoHandler = new SsoHandler(this, authInfo);
			ssoHandler.authorize(new weiboAuthListener());
			mIWeiboShareAPI.sendRequest(this, request);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The Weibo reply is routed to onResponse below, which posts the outcome and closes this
		// screen.
		super.onNewIntent(intent);
		mIWeiboShareAPI.handleWeiboResponse(intent, this);// 当前应用唤起微博分享后，返回当前应用
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		// Error codes other than OK, cancel and fail post no message, but the screen still
		// finishes.
		switch (baseResponse.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Utils.getUIHandler(getApplicationContext()).sendEmptyMessage(3);
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Utils.getUIHandler(getApplicationContext()).sendEmptyMessage(5);
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Utils.getUIHandler(getApplicationContext()).sendEmptyMessage(4);
			break;
		}
		finish();
	}

	public void shareToQQ(int scene) {
		Bundle params = new Bundle();
		// Scene 0 shares to a QQ chat with one image URL and the app name; any other value shares
		// to Qzone, which takes the image as a one-element list under the Qzone key.
		if (scene == 0) {
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
					QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			params.putString(QQShare.SHARE_TO_QQ_TITLE,
					shareEntity.getShareTitle());
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY,
					shareEntity.getShareSummary());
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,
					shareEntity.getShareUrl());
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,
					shareEntity.getShareImageUrl());
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME,
					getString(R.string.app_name));
			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 0x00);
			mTencent.shareToQQ(this, params, new BaseUiListener());
		} else {
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
					QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			params.putString(QQShare.SHARE_TO_QQ_TITLE,
					shareEntity.getShareTitle());
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY,
					shareEntity.getShareSummary());
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,
					shareEntity.getShareUrl());
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(shareEntity.getShareImageUrl()); // 图片路径
			params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL,
					imageUrls);
			mTencent.shareToQzone(this, params, new BaseUiListener());
		}
		// Closes right after the SDK call; the outcome comes back through BaseUiListener, with
		// mTencent also given activity results in onActivityResult.
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
		if(mTencent != null){
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Handles Weibo SSO authorization; a valid new token is saved through AccessTokenKeeper, where
	 * later shares read it back.
	 */
	class weiboAuthListener implements WeiboAuthListener{

		@Override
		public void onComplete(Bundle bundle) {
			accessToken = Oauth2AccessToken.parseAccessToken(bundle);
	        // A token with an invalid session stays in the field but is not saved.
	        if (accessToken.isSessionValid()) {                                                                   
	            AccessTokenKeeper.keepAccessToken(getApplicationContext(), accessToken);
	        }
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Shows the SDK's message as a toast; no handler message is posted for this case.
			Utils.showToast(ShareActivity.this, e.getMessage());
		}

		@Override
		public void onCancel() {
			Utils.getUIHandler(ShareActivity.this).sendEmptyMessage(5);
		}
		
	}
	
	/**
	 * Receives QQ and Qzone outcomes and maps them to the same messages 3, 4 and 5 that the Weibo
	 * response uses.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object o) {
			Utils.getUIHandler(ShareActivity.this).sendEmptyMessage(3);
		}

		@Override
		public void onError(UiError e) {
			Utils.getUIHandler(ShareActivity.this).sendEmptyMessage(4);
		}

		@Override
		public void onCancel() {
			Utils.getUIHandler(ShareActivity.this).sendEmptyMessage(5);
		}
	}

}
