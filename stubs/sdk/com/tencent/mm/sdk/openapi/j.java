// Stand-in for the WeChat SDK's SendMessageToWX.Req (transaction a, message b, scene c_3).
package com.tencent.mm.sdk.openapi;

public class j {
	public String a;
	public WXMediaMessage b;
	public int c_3;
}
