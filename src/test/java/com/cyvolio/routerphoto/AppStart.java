/*
 * Starts the app from the launcher under Robolectric and prints what the timeline shows: every
 * visible non-empty text in the window, the photo count per day group, and whether the service
 * runs and with which backup status. Both helpers walk the view tree depth first and skip
 * invisible views along with everything below them. BackupTest reuses shows.
 */
package com.cyvolio.routerphoto;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its users do: the launcher opens MainActivity, with the host's part done by Host.
 * Run: stubs/start && mvn -q test -Dtest=AppStart -Dphone.photos=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Host.setUp();
		// An optional folder of phone photos, given to Host before the timeline is opened so it
		// has something to group.
		String photos = System.getProperty("phone.photos");
		if (photos != null) {
			Host.addPhotos(new File(photos));
		}
		BrowseActivity browse = BrowseTest.start();
		System.out.println("== " + browse.getClass().getSimpleName());
		print(browse.getWindow().getDecorView());
		PhotoListAdapter adapter = browse.photoListView.getRealAdapter();
		// LinkedHashMap keeps the groups in the adapter's order; merge adds 1 for each photo, so
		// three photos from one day print as 3.
		Map<String, Integer> days = new LinkedHashMap<>();
		for (Object o : adapter.photos) {
			days.merge(((PhotoInfo) o).getDateText(TimeScale.DAY), 1, Integer::sum);
		}
		days.forEach((day, n) -> System.out.println("group " + day + ": " + n + " photos"));
		System.out.println("service " + (Host.service == null ? "not running" : "running, backup status "
				+ Host.service.get().getBackupStatus()));
	}

	static boolean shows(View v, String... texts) {
		// An invisible view hides its whole subtree, so no text below it counts as shown.
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView) {
			for (String t : texts) {
				if (t.contentEquals(((TextView) v).getText())) {
					return true;
				}
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), texts)) {
					return true;
				}
			}
		}
		return false;
	}

	static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, so only labels that show something are printed.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
