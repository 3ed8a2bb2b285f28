// Stand-in for the umeng SDK's string helper (b = isEmpty).
package a.b;

public class f {
	public static boolean b(String s) { return s == null || s.length() == 0; }
}
