// Stand-in for the Weibo SDK: no delivery, no sign-in.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}
