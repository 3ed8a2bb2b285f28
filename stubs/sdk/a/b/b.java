// Stand-in for the umeng SDK's log helper.
package a.b;

public class b {
	public static void c(String tag, String msg) { android.util.Log.i(tag, msg); }
}
