// Stand-in for the Weibo SDK: no delivery, no sign-in.
package com.sina.weibo.sdk.api;

public class ImageObject extends BaseMediaObject {
	public byte[] imageData;
}
