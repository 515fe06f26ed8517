// Stand-in for the Tencent open SDK (Qzone share keys).
package com.tencent.connect.share;

public class QzoneShare {
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
}
