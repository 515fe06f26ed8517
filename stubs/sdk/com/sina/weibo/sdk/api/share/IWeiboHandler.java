// Stand-in for the Weibo SDK: no delivery, no sign-in.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResponse);
	}
}
