// Stand-in for the WeChat SDK's IWXAPI: sendReq (a) answers false, as when WeChat is not installed.
package com.tencent.mm.sdk.openapi;

public class e {
	public boolean a(j req) { return false; }
}
