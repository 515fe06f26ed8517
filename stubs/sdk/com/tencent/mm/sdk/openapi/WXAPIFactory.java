// Stand-in for the WeChat SDK (libammsdk): reports WeChat installed, keeps the last request
// (getLastReq) and delivers nothing. handleIntent reads a result or request from the intent's extras.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	/** Int extra: the result code of a reply from WeChat. */
	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
	/** String extra: the transaction of a reply, or of a request from WeChat when no result code is given. */
	public static final String EXTRA_TRANSACTION = "_wxapi_transaction";

	private static volatile BaseReq lastReq;

	public static BaseReq getLastReq() {
		return lastReq;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			// Always true here, unlike the WeChat SDK, which checks whether WeChat is installed on
			// the device.
			public boolean isWXAppInstalled() {
				return true;
			}

			public int getWXAppSupportAPI() {
				return 0x22000001;
			}

			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null) {
					return false;
				}
				if (intent.hasExtra(EXTRA_ERR_CODE)) {
					BaseResp resp = new BaseResp() {
					};
					resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
					resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
					resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
					handler.onResp(resp);
					return true;
				}
				if (intent.hasExtra(EXTRA_TRANSACTION)) {
					BaseReq req = new BaseReq() {
					};
					req.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
					handler.onReq(req);
					return true;
				}
				return false;
			}
		};
	}
}
