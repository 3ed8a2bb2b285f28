// Stand-in for the umeng feedback SDK's sync result holder (sent replies a, new replies b).
package com.umeng.fb.a;

import java.util.List;

class c {
	List a;
	List b;
}
