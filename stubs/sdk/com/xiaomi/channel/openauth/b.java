// Stand-in for the Xiaomi OpenAuth SDK: b = the sign-in request code.
package com.xiaomi.channel.openauth;

public class b {
	public static final int b = 5001;
}
