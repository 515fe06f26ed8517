// Stand-in for the Weibo SDK's SSO sign-in: signs nothing in; authorizeCallBack reports a result
// only when a run hands one in (data not null).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
	}

	/** RESULT_OK passes the extras (uid, access_token, expires_in ...) to onComplete; an "error" extra fails. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (listener == null || data == null) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			listener.onCancel();
		} else if (data.hasExtra("error")) {
			listener.onWeiboException(new WeiboException(data.getStringExtra("error")));
		} else {
			listener.onComplete(data.getExtras());
		}
	}
}
