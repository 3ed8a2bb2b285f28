/*
 * End-to-end Robolectric tests of manual upload and automatic backup to the router. Each test
 * writes coloured JPEGs under the phone's DCIM folder, drives the app through its real activities
 * and upload service, and then checks the files that arrive in the router's album folder. Host
 * supplies the app, the activity waits and the router's disk. Before each test, setUp empties the
 * router's pictures folder and broadcasts a connected Wi-Fi state. The later tests pin down the
 * rules the flows depend on: per-batch counting, incremental backups, and lists that keep going
 * when every cell is visible.
 */
package com.cyvolio.routerphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.routerphoto.common.BackupPreferences;
import com.cyvolio.routerphoto.common.CommonUtility;
import com.cyvolio.routerphoto.common.LoginManager;
import com.cyvolio.routerphoto.service.ServiceBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Upload and backup to the router, from the app's start against the router TCP and SMB stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	@After
	public void closeActivities() {
		// Runs after every test, even a failing one, so the next test's Host.setUp starts over.
		Host.tearDown();
	}

	/** Manual uploads go to 手机相册（MODEL_SERIAL）; backups to 手机相册（<router's GetDesPathFromServer answer>）, which the router stand-in makes MODEL_SERIAL too. */
	static final String ALBUM = "图片/手机相册（" + Build.MODEL + "_" + Build.SERIAL + "）/";
	/**
	 * One pure colour per photo, so colour() can tell which photo a bitmap was made from.
	 */
	static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff, WHITE = 0xffffff;
	/**
	 * Photo times count from an hour back, one minute per step of the minute argument, so a larger
	 * minute means a newer photo.
	 */
	final long hourAgo = System.currentTimeMillis() - 3600_000;
	/**
	 * phone is the DCIM folder the test photos are written under; share is the album folder on the
	 * router's disk, where uploads land.
	 */
	File phone, share;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// A static field outlives the activities of an earlier test, so it is cleared here.
		BrowseActivityBase.syncClient = null;
		// Removes earlier uploads so every test starts with an empty album.
		deleteAll(new File(Host.routerDisk(), "图片"));
		share = new File(Host.routerDisk(), ALBUM);
		phone = new File(Environment.getExternalStorageDirectory(), "DCIM");
		// The system's sticky Wi-Fi broadcast: connected (the timeline then finds the router on the LAN).
		Host.app().sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
	}

	@Test
	public void uploadChosenPhotosFromTheTitleBar() throws Exception {
		// Three photos in Trip and one in Camera give two folder rows with counts 3 and 1; minutes
		// 0 to 2 make c the newest.
		File a = photo("Trip/a.jpg", RED, 0);
		photo("Trip/b.jpg", GREEN, 1);
		File c = photo("Trip/c.jpg", BLUE, 2);
		photo("Camera/d.jpg", WHITE, 3);
		BrowseActivity browse = routerTimeline();
		// The title bar's folder button is picked out by the class name of its click listener.
		click(find(browse, v -> listener(v, "SelectPhotoDirClickListener")));
		SelectPhotoDirActivity dirs = Host.waitForActivity(SelectPhotoDirActivity.class, 10000);
		// Rows appear before their thumbnails load, so the wait covers both rows and both bitmaps.
		Host.waitFor(() -> dirs.dirList.getChildCount() == 2 && thumb(dirs.dirList.getChildAt(0), R.id.itemImg)
				&& thumb(dirs.dirList.getChildAt(1), R.id.itemImg), 10000);
		assertEquals("(1张)", text(row(dirs.dirList, "Camera"), R.id.itemPhotoNum));
		SelectPhotoListActivity list = openFolder(dirs, "Trip", 3);
		Button upload = list.findViewById(R.id.btnStartUpload);
		// With nothing selected yet, the button starts out disabled.
		assertFalse(upload.isEnabled());
		// newest first: c, b, a
		list.gridView.performItemClick(list.gridView.getChildAt(0), 0, 0);
		list.gridView.performItemClick(list.gridView.getChildAt(2), 2, 0);
		// Two selected cells put the count 2 into the label and enable the button.
		assertEquals("开始上传  (2)", upload.getText().toString());
		assertTrue(upload.isEnabled());
		click(upload);
		// Starting the upload goes back to the same timeline activity, not a new one.
		assertTrue(Host.waitForActivity(BrowseActivity.class, 10000) == browse);
		Host.waitFor(() -> uploaded(a, "Trip") && uploaded(c, "Trip"), 20000);
		// Only the two chosen photos reach the Trip album; b stays on the phone.
		assertEquals(Arrays.asList("a.jpg", "c.jpg"), sorted(new File(share, "Trip").list()));
		Host.waitFor(() -> "照片上传完成！".equals(text(browse, R.id.upload_state_txt)), 10000);
		ProgressBar bar = browse.findViewById(R.id.uploadProcess);
		// The bar measures this batch alone: a maximum of 2, and full at the end.
		assertEquals(2, bar.getMax());
		assertEquals(2, bar.getProgress());
		// the bar shows the photo uploaded last (a: the selection map's order is c, a)
		assertEquals(RED, colour(browse.findViewById(R.id.curUploadImg)));
		// The progress area hides itself some time after the upload completes.
		Host.waitFor(() -> browse.findViewById(R.id.progressBarLayout).getVisibility() == View.GONE, 10000);
	}

	@Test
	public void autoBackupOfChosenFoldersFromSettings() throws Exception {
		// Camera holds the oldest photo; Trip's two are newer.
		File d = photo("Camera/d.jpg", WHITE, 0);
		File a = photo("Trip/a.jpg", RED, 1);
		File b = photo("Trip/b.jpg", GREEN, 2);
		Host.launch();
		BrowseActivity browse = Host.waitForActivity(BrowseActivity.class, 30000);
		click(find(browse, v -> listener(v, "OpenSettingClickListener")));
		SettingActivity settings = Host.waitForActivity(SettingActivity.class, 10000);
		// In a fresh setup, backup starts switched off.
		assertFalse(settings.switchOn);
		click(settings.switchBtn);
		BackupActivity backup = Host.waitForActivity(BackupActivity.class, 10000);
		// Switching on records the connected router's BSSID in the enabled set; a later test shows
		// that a different BSSID gets no backup run.
		assertTrue(Host.app().getSharedPreferences("backup", Context.MODE_PRIVATE).getStringSet("xiaomi_backup_router_set", null)
				.contains("02:11:22:33:44:55"));
		// switching on backs up the default folder, the camera's, at once
		Host.waitFor(() -> uploaded(d, "Camera") && "备份已完成".equals(backup.statusText.getText().toString()), 20000);
		click(backup.findViewById(R.id.btn_backup_setbacklist));
		SelectPhotoDirActivity dirs = Host.waitForActivity(SelectPhotoDirActivity.class, 10000);
		Host.waitFor(() -> dirs.dirList.getChildCount() == 2, 10000);
		// Camera is already ticked as the default folder; the next click adds Trip.
		assertTrue(((android.widget.CheckBox) row(dirs.dirList, "Camera").findViewById(R.id.switchCheck)).isChecked());
		click(row(dirs.dirList, "Trip").findViewById(R.id.switchCheck));
		// The generation counter is read by reflection before the confirm, so the check below can
		// show that a new run started.
		int generation = field(Host.service.get(), "backupGeneration");
		click(find(dirs, v -> v instanceof Button && "确定".equals(((Button) v).getText().toString())));
		assertTrue(Host.waitForActivity(BackupActivity.class, 10000) == backup);
		// the confirm restarts the backup at once (not at the next timer tick)
		assertTrue((int) field(Host.service.get(), "backupGeneration") > generation);
		// The saved folders keep their order: Camera's folder, then Trip's.
		assertEquals(Arrays.asList(d.getParent(), a.getParent()), BackupPreferences.getBackupFolders(Host.app()));
		Host.waitFor(() -> uploaded(a, "Trip") && uploaded(b, "Trip") && "备份已完成".equals(backup.statusText.getText().toString()), 20000);
		// Camera's album still holds just d.
		assertEquals(Arrays.asList("d.jpg"), sorted(new File(share, "Camera").list()));
		// b, the newest photo backed up, is recorded as the last backup file.
		assertEquals(b.getPath(), BackupPreferences.getLastBackupFile(Host.app()));
		assertEquals("最近备份时间：" + BackupPreferences.getLastBackupTime(Host.app()), backup.describeText.getText().toString());
		// the page shows the last photo (its crop-to-fill bitmap; Robolectric leaves matrix-drawn pixels blank)
		assertTrue(thumb(backup.getWindow().getDecorView(), R.id.img_backup_view));
		// back to Settings, switch off
		backup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		SettingActivity again = Host.waitForActivity(SettingActivity.class, 10000);
		// The back key returns to a SettingActivity that shows the switch on.
		assertTrue(again.switchOn);
		click(again.switchBtn);
		assertFalse(again.switchOn);
		// Switching off is saved at once, not when the page closes.
		assertFalse(BackupPreferences.isRouterBackupEnabled(Host.app()));
		click(again.findViewById(R.id.backupBtn));
		BackupActivity off = Host.waitForActivity(BackupActivity.class, 10000);
		Host.waitFor(() -> "备份已关闭".equals(off.statusText.getText().toString()), 10000);
	}

	@Test
	public void afterBootTheTimerBacksUpAndNewPhotosReachThePhotoCache() throws Exception {
		File a = photo("Trip/a.jpg", RED, 0);
		// Sets up the backup as if it had been chosen in settings, with no activity started.
		BackupPreferences.saveBackupFolders(Host.app(), new ArrayList<>(Arrays.asList(a.getParent())));
		BackupPreferences.setRouterBackupEnabled(Host.app(), true);
		// The boot broadcast alone has to bring the service up.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.waitFor(() -> Host.service != null, 5000);
		// the service's first timer tick comes 10 s after it starts
		Host.waitFor(() -> uploaded(a, "Trip"), 25000);
		// The photo's MediaStore id; cached() looks for a row with the same id in the imageinfo
		// table.
		long first = mediaId(a);
		Host.waitFor(() -> cached(first), 10000); // the service's first sync (InitThread) is done
		File b = photo("Trip/b.jpg", GREEN, 1);
		// the media scanner notices the new file (the stand-in scans at each query)
		Host.app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).close();
		long id = mediaId(b);
		Host.waitFor(() -> cached(id), 10000);
	}

	@Test
	public void uploadWithRouterUnreachableOrShareRefusing() throws Exception {
		photo("Trip/a.jpg", RED, 0);
		photo("Trip/b.jpg", GREEN, 1);
		BrowseActivity browse = routerTimeline();
		click(find(browse, v -> listener(v, "SelectPhotoDirClickListener")));
		SelectPhotoListActivity list = openFolder(Host.waitForActivity(SelectPhotoDirActivity.class, 10000), "Trip", 2);
		// Select-all picks both photos of the folder.
		click(find(list, v -> listener(v, "SelectAllClickListener")));
		Button upload = list.findViewById(R.id.btnStartUpload);
		assertEquals("开始上传  (2)", upload.getText().toString());
		gateway(0x0900007f); // 127.0.0.9: nothing answers there
		click(upload);
		// The reachability check fails before anything is queued: a toast appears, the list stays
		// on top, and the binder's total stays at 0.
		assertEquals("未连接上小米路由器，请连接后再上传照片", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.top() == list);
		assertEquals(0, list.serviceBinder.getTotalNum());
		gateway(0x0100007f);
		// a file where the album folder should be: every upload fails
		new File(share, "Trip").getParentFile().mkdirs();
		assertTrue(new File(share, "Trip").createNewFile());
		click(upload);
		Host.waitForActivity(BrowseActivity.class, 10000);
		// The service first reports a network error while waiting, and only later gives up with
		// the failure text, so the second wait allows 60 s.
		Host.waitFor(() -> "网络错误，正在等待上传...".equals(text(browse, R.id.upload_state_txt)), 10000);
		Host.waitFor(() -> "上传失败，网络恢复后，请重新上传".equals(text(browse, R.id.upload_state_txt)), 60000);
		// Failed uploads still count as done, so done equals total and the progress area can
		// close.
		assertEquals(list.serviceBinder.getTotalNum(), list.serviceBinder.getCompleteNum());
		Host.waitFor(() -> browse.findViewById(R.id.progressBarLayout).getVisibility() == View.GONE, 10000);
	}

	// ---- the rules these rest on

	@Test
	public void uploadQueueCountsEachBatchFromZero() throws Exception {
		File a = photo("Trip/a.jpg", RED, 0), b = photo("Trip/b.jpg", GREEN, 1), c = photo("Trip/c.jpg", BLUE, 2);
		// Drives the upload service through its binder alone, with no activity involved.
		ServiceBinder queue = startService(new Intent(Host.SERVICE_ACTION));
		// The SMB URL of the album's Trip folder on the share at 127.0.0.1.
		String target = "smb://127.0.0.1/XiaoMi/" + ALBUM + "Trip";
		queue.enqueue(Arrays.asList(a.getPath(), b.getPath()), target);
		Host.waitFor(() -> queue.getCompleteNum() == 2, 20000);
		assertEquals(2, queue.getTotalNum());
		queue.enqueue(Arrays.asList(c.getPath()), target);
		// The second batch arrives after the first one finished (done 2 of total 2), so the count
		// restarts and the total is 1, not 3.
		assertEquals(1, queue.getTotalNum());
		Host.waitFor(() -> uploaded(c, "Trip") && queue.getCompleteNum() == 1, 20000);
	}

	@Test
	public void backupRunsTakeOnlyPhotosAddedSinceTheLastRunOnEnabledReachableRouters() throws Exception {
		File a = photo("Trip/a.jpg", RED, 0);
		BackupPreferences.saveBackupFolders(Host.app(), new ArrayList<>(Arrays.asList(a.getParent())));
		// An nBackupEnable of 1 in the start intent switches backup on; the first run uploads a
		// and records it as the last file.
		startService(new Intent(Host.SERVICE_ACTION).putExtra("nBackupEnable", 1));
		Host.waitFor(() -> uploaded(a, "Trip") && a.getPath().equals(BackupPreferences.getLastBackupFile(Host.app())), 20000);
		File b = photo("Trip/b.jpg", GREEN, 1);
		// Empties the album so that finding b alone there later proves the run took only the new
		// photo.
		deleteAll(new File(share, "Trip"));
		// on another router (not switched on) the timer tick starts nothing
		WifiManager wm = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
		// A BSSID outside the enabled set stands for another router.
		shadowOf(wm.getConnectionInfo()).setBSSID("02:99:99:99:99:99");
		int generation = field(Host.service.get(), "backupGeneration");
		tick();
		// An unchanged generation means the tick started no run.
		assertEquals(generation, (int) field(Host.service.get(), "backupGeneration"));
		shadowOf(wm.getConnectionInfo()).setBSSID("02:11:22:33:44:55");
		// router unreachable: the run fails (status 2) and the next tick tries again
		gateway(0x0900007f);
		tick();
		Host.waitFor(() -> Host.service.get().getBackupStatus() == 2, 10000);
		gateway(0x0100007f);
		tick();
		Host.waitFor(() -> uploaded(b, "Trip") && b.getPath().equals(BackupPreferences.getLastBackupFile(Host.app())), 20000);
		// Only b arrives; a, sent in the first run, is not sent again.
		assertEquals(Arrays.asList("b.jpg"), sorted(new File(share, "Trip").list()));
	}

	/** A tall screen shows 30 folders or 40 photos of a folder at once: the lists queue them all and go on. */
	@Test
	public void folderListAndPhotoGridOfATallScreenQueueAllVisibleCells() throws Exception {
		// 40 photos in Trip plus 29 one-photo albums make 30 folders; minutes 30 and up make
		// Trip's photos the newest.
		for (int i = 0; i < 40; i++) {
			photo("Trip/p" + i + ".jpg", RED, 30 + i);
		}
		for (int i = 1; i < 30; i++) {
			photo("Album" + i + "/a.jpg", GREEN, i);
		}
		BrowseActivity browse = routerTimeline();
		click(find(browse, v -> listener(v, "SelectPhotoDirClickListener")));
		SelectPhotoDirActivity dirs = Host.waitForActivity(SelectPhotoDirActivity.class, 10000);
		Host.waitFor(() -> dirs.adapter != null && dirs.adapter.getCount() == 30, 10000);
		View trip = row(dirs.dirList, "Trip");
		dirs.dirList.performItemClick(trip, dirs.dirList.indexOfChild(trip), 0);
		SelectPhotoListActivity list = Host.waitForActivity(SelectPhotoListActivity.class, 10000);
		Host.waitFor(() -> list.adapter != null && list.adapter.getCount() == 40, 10000);
		// what each list is told when the screen shows all its cells
		Thread scroll = new Thread(() -> {
			dirs.adapter.onScroll(dirs.dirList, 0, 30, 30);
			list.adapter.onScroll(list.gridView, 0, 40, 40);
		});
		// A daemon thread and a bounded join keep a blocking onScroll call from hanging the test
		// run.
		scroll.setDaemon(true);
		scroll.start();
		scroll.join(5000);
		// A thread still alive after 5 s means one of the onScroll calls blocked.
		assertFalse(scroll.isAlive());
	}

	// ---- helpers

	static ServiceBinder startService(Intent intent) {
		// Waits until Host has seen the service, then gets the binder by calling onBind directly
		// and casting it to the app's binder type.
		Host.app().startService(intent);
		Host.waitFor(() -> Host.service != null, 5000);
		return (ServiceBinder) Host.service.get().onBind(intent);
	}

	/** What the service's BackupCheckTimerTask does every 2 minutes. */
	static void tick() throws Exception {
		((Handler) field(Host.service.get(), "handler")).sendEmptyMessage(4099);
		Host.pump();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones; setAccessible opens private ones.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	File photo(String path, int rgb, int minute) throws Exception {
		// The file time is the base plus minute minutes, so minute 2 is 120000 ms later than
		// minute 0.
		return Host.writeJpeg(new File(phone, path), rgb, hourAgo + minute * 60_000L);
	}

	boolean uploaded(File local, String folder) {
		// Uploaded means a file with the same name in the album folder and the same length; a
		// missing file has length 0, so it matches only an empty source.
		return new File(share, folder + "/" + local.getName()).length() == local.length();
	}

	BrowseActivity routerTimeline() {
		Host.launch();
		BrowseActivity browse = Host.waitForActivity(BrowseActivity.class, 30000);
		// Waits for LAN mode and for the first page request to end, with photos either shown or
		// the list hidden.
		Host.waitFor(() -> LoginManager.getInstance().isLanMode() && !browse.requesting
				&& (browse.photoListView.getPhotoCount() > 0 || browse.photoListView.getVisibility() != View.VISIBLE), 20000);
		// Then switches the title popup to router photos and waits for that request to finish.
		browse.titleButton.performClick();
		click(browse.titleBar.getPopupContentView().findViewById(R.id.showRouterPhoto));
		Host.waitFor(() -> !browse.requesting, 20000);
		return browse;
	}

	static SelectPhotoListActivity openFolder(SelectPhotoDirActivity dirs, String name, int photos) {
		Host.waitFor(() -> dirs.dirList.getChildCount() > 0, 10000);
		View row = row(dirs.dirList, name);
		// Each row's count label wraps the number, so 3 photos show as "(3张)".
		assertEquals("(" + photos + "张)", text(row, R.id.itemPhotoNum));
		dirs.dirList.performItemClick(row, dirs.dirList.indexOfChild(row), 0);
		SelectPhotoListActivity list = Host.waitForActivity(SelectPhotoListActivity.class, 10000);
		assertTrue(AppStart.shows(list.getWindow().getDecorView(), name));
		// Ready only once every cell is laid out, the service binder is connected and the last
		// cell's thumbnail is a bitmap.
		Host.waitFor(() -> list.gridView.getChildCount() == photos && list.serviceBinder != null
				&& thumb(list.gridView.getChildAt(photos - 1), R.id.itemListImg), 10000);
		return list;
	}

	static void gateway(int ip) {
		// DhcpInfo keeps IPv4 addresses with the first octet in the low byte, so 0x0200007f, used
		// as the phone's own address, is 127.0.0.2.
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = ip;
		dhcp.ipAddress = 0x0200007f;
		shadowOf((WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	static long mediaId(File f) {
		// Finds the photo's MediaStore row by its file path; moveToFirst fails the test when the
		// file was never indexed.
		try (Cursor c = Host.app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" },
				"_data=?", new String[] { f.getPath() }, null)) {
			assertTrue(c.moveToFirst());
			return c.getLong(0);
		}
	}

	static boolean cached(long id) {
		try {
			com.cyvolio.routerphoto.common.DatabaseHelper helper = CommonUtility.createDatabaseHelper(Host.app());
			try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT _id FROM imageinfo WHERE _id=" + id, null)) {
				// A count of 1 means the service has cached that photo's row.
				return c.getCount() == 1;
			} finally {
				helper.close();
			}
		} catch (Exception e) {
			// Any failure, such as the table not existing yet, counts as not cached, so waitFor
			// keeps polling.
			return false;
		}
	}

	static boolean thumb(View row, int id) {
		// A thumbnail counts as loaded only once the ImageView holds a BitmapDrawable; any other
		// drawable, or none, does not.
		return ((ImageView) row.findViewById(id)).getDrawable() instanceof BitmapDrawable;
	}

	/** The colour of the middle of the image view's bitmap, snapped to the pure colours the photos have. */
	static int colour(ImageView v) {
		android.graphics.Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// Each channel's top bit decides that channel: for pixel 0xffe01010, red 0xe0 has bit 0x80
		// set and green and blue 0x10 do not, so the result is RED.
		return ((p & 0x800000) != 0 ? RED : 0) | ((p & 0x8000) != 0 ? GREEN : 0) | ((p & 0x80) != 0 ? BLUE : 0);
	}

	static String text(View root, int id) {
		TextView t = root.findViewById(id);
		// Returns null when no view has that id, so callers compare against a constant with
		// equals.
		return t == null ? null : t.getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static View row(AbsListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Matches rows by their folder-name text among the rows currently laid out only, so a
			// folder that is off screen is reported as missing.
			if (text(list.getChildAt(i), R.id.itemDirName).equals(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	static void click(View v) {
		v.performClick();
		Host.pump();
	}

	static boolean listener(View v, String cls) {
		View.OnClickListener l = shadowOf(v).getOnClickListener();
		// Compares simple class names, so an anonymous listener, whose simple name is empty, never
		// matches.
		return l != null && l.getClass().getSimpleName().equals(cls);
	}

	static View find(android.app.Activity a, Predicate<View> p) {
		View v = Host.find(a.getWindow().getDecorView(), p);
		// Fails right away rather than handing null to click.
		if (v == null) {
			throw new AssertionError("no such view in " + a);
		}
		return v;
	}


	static List<String> sorted(String[] names) {
		// Sorts in place so the directory's listing order does not matter; a null array from a
		// missing folder makes the sort throw.
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			// Children go first because File.delete removes only empty folders.
			Arrays.stream(children).forEach(BackupTest::deleteAll);
		}
		// On a file that does not exist, delete just returns false, so clearing a missing folder
		// passes quietly.
		f.delete();
	}
}
