// Stand-in for the umeng analytics SDK's MobclickAgent: does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onPause(Context ctx) {}
	public static void onResume(Context ctx) {}
	public static void onEvent(Context ctx, String event) {}
}
