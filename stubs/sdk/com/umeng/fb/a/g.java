// Stand-in for the umeng feedback SDK's Reply.
package com.umeng.fb.a;

import java.util.Date;

public class g {
	h i_2;
	String c;
	Date c() { return null; }
}
