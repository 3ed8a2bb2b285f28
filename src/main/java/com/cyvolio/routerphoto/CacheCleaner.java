package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Empties the cache folders SettingActivity.updateCacheSize measures: the internal one and, when
 * storage is mounted, the external one.
 */
public class CacheCleaner {

	/**
	 * The internal cache is always cleared first; the external one only when storage reports
	 * MEDIA_MOUNTED.
	 */
	public static void clearCache(Context context) {
		clearDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// getExternalCacheDir can return null, and clearDir skips null.
			clearDir(context.getExternalCacheDir());
		}
	}

	// deleteRecursively throws on a missing folder, so only existing ones are passed
	private static void clearDir(File dir) {
		if (dir != null && dir.exists()) {
			PathUtil.deleteRecursively(dir);
		}
	}
}
