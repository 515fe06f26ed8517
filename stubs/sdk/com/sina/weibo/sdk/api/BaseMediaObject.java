// Stand-in for the Weibo SDK: no delivery, no sign-in.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
