// Stand-in for the WeChat SDK's log helper: a = error, b = info, both to android.util.Log.
package com.tencent.mm.sdk.platformtools;

import android.util.Log;

public class c {
	public static void a(String tag, String msg) { Log.e(tag, msg); }
	public static void b(String tag, String msg) { Log.i(tag, msg); }
}
