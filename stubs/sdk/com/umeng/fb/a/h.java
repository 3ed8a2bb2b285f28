// Stand-in for the umeng feedback SDK's reply STATUS enum.
package com.umeng.fb.a;

enum h { NOT_SENT }
