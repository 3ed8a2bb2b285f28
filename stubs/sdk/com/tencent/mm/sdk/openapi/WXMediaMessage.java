// Stand-in for the WeChat SDK's WXMediaMessage.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public WXImageObject mediaObject;
	/**
	 * Drops the bitmap, while the SDK stores it as thumbData.
	 */
	public void setThumbImage(Bitmap bmp) {}
}
