// Stand-in for the Tencent open SDK's QQShare: shareToQQ (a) reports an error, as when QQ is not installed.
package com.tencent.connect.c;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class a_2 {
	public a_2(Context ctx, Object token) {}
	public void a(Activity activity, Bundle params, com.tencent.tauth.b listener) { listener.a(new com.tencent.tauth.d()); }
}
