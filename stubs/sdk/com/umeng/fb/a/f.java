// Stand-in for the umeng feedback SDK's DevReply.
package com.umeng.fb.a;

class f extends g {}
