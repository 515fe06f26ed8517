// Stand-in for the Weibo SDK: no delivery, no sign-in.
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
	public int errCode;
	public String errMsg;
	public String transaction;
}
