// Stand-in for the umeng feedback SDK's UserTitleReply.
package com.umeng.fb.a;

class m extends g {}
