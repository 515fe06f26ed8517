/*
 * Receives WeChat SDK callbacks in a title-less activity, turns each request or response into an
 * empty message code sent to the app's UI handler, and finishes right after.
 */
package com.GardeLia.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.GardeLia.utils.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
    	api.registerApp("YOUR_WECHAT_APP_ID");

    	// Runs once the API object is created and registered, and passes the launching intent to
    	// the SDK, which calls back onReq or onResp on this activity.
    	api.handleIntent(getIntent(), this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		// An incoming request is reported as code 7 without reading any fields of req.
		Utils.getUIHandler(this).sendEmptyMessage(7);
		finish();
	}
	
	// Forwards the WeChat result to the UI handler as a message code, then closes.
	@Override
	public void onResp(BaseResp resp) {
		// Denied auth and any unlisted code both map to 4, user cancel to 5 and success to 3; for
		// example, ERR_USER_CANCEL sends message 5.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Utils.getUIHandler(this).sendEmptyMessage(4);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Utils.getUIHandler(this).sendEmptyMessage(5);
			break;
		case BaseResp.ErrCode.ERR_OK:
			Utils.getUIHandler(this).sendEmptyMessage(3);
			break;
		default:
			Utils.getUIHandler(this).sendEmptyMessage(4);
			break;
		}
		// Reached after every branch, so the activity closes whatever the result was.
		finish();
	}
}
