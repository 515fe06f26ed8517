// Stand-in for the Weibo SDK: no delivery, no sign-in.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public BaseMediaObject mediaObject;
}
