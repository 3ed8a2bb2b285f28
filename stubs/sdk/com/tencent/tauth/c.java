// Stand-in for the Tencent open SDK's Tencent: shareToQzone (a) reports an error, as when QQ is not installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class c {
	public static c a(String appId, Context ctx) { return new c(); }
	public void a(Activity activity, Bundle params, b listener) { listener.a(new d()); }
}
