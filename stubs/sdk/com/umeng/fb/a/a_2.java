// Stand-in for the umeng feedback SDK's conversation (owner read by com.umeng.fb.a.b).
package com.umeng.fb.a;

import android.content.Context;
import java.util.Map;

class a_2 {
	Map h;
	Object e;
	Context c;
	String g;
}
