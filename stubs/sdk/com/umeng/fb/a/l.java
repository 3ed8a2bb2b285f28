// Stand-in for the umeng feedback SDK's UserReply.
package com.umeng.fb.a;

class l extends g {}
