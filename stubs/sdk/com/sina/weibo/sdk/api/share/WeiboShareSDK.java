// Stand-in for the Weibo SDK: keeps the last share request (getLastRequest) and delivers nothing;
// handleWeiboResponse reads a result code handed in as an intent extra.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
	/** Int extra: the result code (WBConstants.ErrorCode) of a reply from Weibo. */
	public static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
	public static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
	public static final String EXTRA_TRANSACTION = "_weibo_transaction";

	private static volatile BaseRequest lastRequest;

	public static BaseRequest getLastRequest() {
		return lastRequest;
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return true;
			}

			public boolean sendRequest(Activity activity, BaseRequest request) {
				lastRequest = request;
				return true;
			}

			public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
					WeiboAuthListener listener) {
				lastRequest = request;
				return true;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResponse resp = new BaseResponse() {
				};
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				resp.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResponse(resp);
				return true;
			}
		};
	}
}
