// Stand-in for the Tencent open SDK's QQAuth (a() = its QQToken).
package com.tencent.connect.b;

import android.content.Context;

public class s {
	public static s a(String appId, Context ctx) { return new s(); }
	/**
	 * Gives null, unlike QQAuth, which returns its QQToken.
	 */
	public Object a() { return null; }
}
