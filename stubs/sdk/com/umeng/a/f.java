// Stand-in for the umeng analytics SDK (MobclickAgent under its obfuscated name): does nothing.
package com.umeng.a;

import android.content.Context;

public class f {
	public static void a(Context ctx) {}
	public static void b(Context ctx) {}
	public static void c(Context ctx) {}
	public static void a(Context ctx, String event) {}
}
