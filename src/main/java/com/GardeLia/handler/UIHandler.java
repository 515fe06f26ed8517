package com.GardeLia.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows a toast for each message code: 1 no network, 2 bad server data, 3/4/5 share succeeded,
 * failed or cancelled, 6 no more data, 7 a request from WeChat.
 */
public class UIHandler extends Handler {

	/**
	 * Entry 0 is a placeholder so msg.what indexes the array directly; keep the order in step with
	 * the codes.
	 */
	private static final String[] TEXTS = { null, "没有网络，请连接网络", "服务器数据异常", "分享成功", "分享失败",
			"分享已取消", "没有更多了", "收到微信的请求" };

	private Context context;

	public UIHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other codes show nothing.
		if (msg.what > 0 && msg.what < TEXTS.length) {
			Toast.makeText(context, TEXTS[msg.what], Toast.LENGTH_SHORT).show();
		}
	}
}
