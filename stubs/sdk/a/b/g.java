// Stand-in for the umeng feedback SDK's network client: sends nothing.
package a.b;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class g {
	public g(Context ctx) {}
	public boolean a(com.umeng.fb.a.g reply) { return false; }
	public List a(List data, String replyId, String appkey) { return new ArrayList(); }
}
