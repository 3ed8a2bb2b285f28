// Stand-in for the umeng feedback SDK's FeedbackAgent: startFeedbackActivity (e) shows nothing.
package com.umeng.fb;

import android.content.Context;

public class m {
	public m(Context ctx) {}
	public void e() {}
}
