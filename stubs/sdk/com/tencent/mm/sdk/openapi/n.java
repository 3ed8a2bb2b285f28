// Stand-in for the WeChat SDK's WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class n {
	/**
	 * The app id is ignored here.
	 */
	public static e a(Context ctx, String appId) { return new e(); }
}
