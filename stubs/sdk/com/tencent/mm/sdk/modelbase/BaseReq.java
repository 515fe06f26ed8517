// Stand-in for the WeChat SDK (libammsdk): no delivery.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
