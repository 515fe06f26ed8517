// Stand-in for the Tencent open SDK (QQ / Qzone share): keeps the last share parameters
// (getLastShareParams) and listener, delivers nothing, and reports a result only when a run hands
// one in through onActivityResult.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
	/** Int extra of a handed-in result: non-zero means failure. */
	public static final String EXTRA_ERROR_CODE = "key_error_code";
	public static final String EXTRA_ERROR_MSG = "key_error_msg";
	public static final String EXTRA_RESPONSE = "key_response";

	private static volatile Bundle lastShareParams;
	private static IUiListener lastListener;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public static Bundle getLastShareParams() {
		return lastShareParams;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		keep(params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		keep(params, listener);
	}

	private static void keep(Bundle params, IUiListener listener) {
		lastShareParams = params;
		lastListener = listener;
	}

	/** Reports a handed-in result (data not null) to the last share's listener, once. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		IUiListener listener = lastListener;
		if (listener == null || data == null) {
			return false;
		}
		lastListener = null;
		int code = data.getIntExtra(EXTRA_ERROR_CODE, 0);
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else if (code != 0) {
			listener.onError(new UiError(code, data.getStringExtra(EXTRA_ERROR_MSG), null));
		} else {
			listener.onComplete(data.getStringExtra(EXTRA_RESPONSE));
		}
		return true;
	}
}
