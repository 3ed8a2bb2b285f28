/*
 * Drives the app's browse screens end to end under Robolectric. Each test writes photos to the
 * emulated phone storage and the router disk directory, sets the Wi-Fi gateway, and launches the
 * app through Host. It then taps, drags and presses keys, polling with Host.waitFor until the
 * background requests settle. The static helpers build those fixtures (phonePhotos, routerPhoto,
 * wifi) and read private fields of the list and title bar by reflection (get, set, button). They
 * also synthesize finger gestures (drag, pull, dragUntil) while advancing the main looper's clock
 * in step. reset clears static state before every test, and closeActivities tears the Host down
 * after it.
 */
package com.cyvolio.routerphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.routerphoto.common.LoginManager;
import com.cyvolio.routerphoto.common.TitleBar;
import com.cyvolio.routerphoto.common.ToolbarButton;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The timeline and month view jobs, each from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	@After
	public void closeActivities() {
		// Tears the Host down after every test, so activities started here are not still on
		// Host.stack when the next test begins.
		Host.tearDown();
	}

	/**
	 * Timeout in milliseconds for every Host.waitFor in these tests, i.e. 20 seconds per
	 * condition.
	 */
	static final long WAIT = 20000;

	@Before
	public void reset() throws Exception {
		// The sync client and the two tasks' running flags are static, so they outlive a test in
		// the same JVM; clearing them keeps an earlier test's upload client or running flag from
		// reaching the next one.
		BrowseActivityBase.syncClient = null;
		for (Class<?> c : new Class<?>[] { DeletePhotosTask.class, DownloadPhotosTask.class }) {
			set(c, null, "running", false);
		}
		// The router disk is emptied recursively and recreated before Host.setUp, so each test
		// sees only the router photos it writes itself.
		delete(Host.routerDisk());
		Host.routerDisk().mkdirs();
		Host.setUp();
	}

	@Test
	public void phonePhotosByDayPageOnScrollAndReloadOnPull() throws Exception {
		// 107 photos: the first page of the timeline holds 100, leaving 7 for the scroll-to-bottom
		// load further down.
		List<File> photos = phonePhotos(107);
		BrowseActivity browse = start();
		PhotoListAdapter adapter = browse.photoListView.getRealAdapter();
		assertEquals(100, adapter.getPhotoCount());
		assertEquals(fileNames(photos.subList(0, 100)), fileNames(adapter.photos));
		// Group 0 is the later of the two December days, group 1 the earlier; each holds 24 photos
		// (see phonePhotos).
		assertTrue(group(adapter, 0).endsWith("12月20日"));
		assertTrue(group(adapter, 1).endsWith("12月10日"));
		// rows.get(1) is the first photo row after group 0's header, and the timeline lays out
		// four tiles per row.
		assertEquals(4, ((ListItem) adapter.rows.get(1)).photoIndices.size());
		thumbShown(cell(browse, 0).getPhotoInfo());

		// a photo taken since: pulling down reloads the first page, and the header closes
		photos.add(0, phonePhoto("IMG_new.jpg", LocalDateTime.of(2024, 12, 21, 8, 0)));
		// a pull taken away midway (ACTION_CANCEL, e.g. by a parent view) closes the header and refreshes nothing
		long t = SystemClock.uptimeMillis();
		// A finger goes down near the top (y 10) and moves down to 200 and 400, far enough to open
		// the refresh header.
		for (int y : new int[] { 10, 200, 400 }) {
			browse.photoListView.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 160, y, 0));
		}
		browse.photoListView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 160, 400, 0));
		// A padding of minus the header's height puts the header fully above the list, i.e.
		// closed; requesting false shows the cancelled pull started no load.
		assertEquals(-(int) get(DragRefreshListView.class, browse.photoListView, "headerHeight"),
				((View) get(DragRefreshListView.class, browse.photoListView, "headerView")).getPaddingTop());
		assertFalse(browse.requesting);
		// A real pull reloads the first page, which now starts with the new photo, so it is the
		// first 100 of the 108 files.
		pull(browse);
		assertEquals(fileNames(photos.subList(0, 100)), fileNames(adapter.photos));

		// scrolling to the bottom appends the photos after the loaded ones
		dragUntil(browse.photoListView, () -> adapter.getPhotoCount() > 100);
		// After the bottom load all 108 files are present in order: the 100 reloaded plus the 8
		// that follow.
		assertEquals(fileNames(photos), fileNames(adapter.photos));
	}

	@Test
	public void titleMenuSwitchesToRouterOverLanAndBack() throws Exception {
		// Two phone photos and two router photos, so the phone and router lists have the same
		// count and only their names tell them apart.
		List<File> phone = phonePhotos(2);
		routerPhoto("相册/R1.jpg", LocalDateTime.of(2023, 5, 2, 9, 0));
		routerPhoto("相册/R2.jpg", LocalDateTime.of(2023, 5, 1, 9, 0));
		// With this gateway and a CONNECTED broadcast the app finds the router on the LAN, which
		// the wait on isLanMode confirms.
		wifi("127.0.0.1", NetworkInfo.State.CONNECTED);
		BrowseActivity browse = start();
		Host.waitFor(() -> LoginManager.getInstance().isLanMode(), WAIT);

		LocalOrRouterMenu menu = menu(browse);
		menu.routerButton.performClick();
		Host.waitFor(() -> browse.photoListView.getPhotoCount() == 2 && !browse.requesting, WAIT);
		PhotoListAdapter adapter = browse.photoListView.getRealAdapter();
		// Router photos come newest first, so R1 precedes R2.
		assertEquals(List.of("R1.jpg", "R2.jpg"), fileNames(adapter.photos));
		assertTrue(adapter.photos.get(0) instanceof PhotoInfoRouter);
		assertEquals("路由器相册", browse.titleButton.getText().toString());
		// The ADD toolbar button exists only in the router list; the phone list asserts null for
		// it below.
		assertNotNull(button(browse, ToolbarButton.ADD_BUTTON));
		PhotoInfo r1 = cell(browse, 0).getPhotoInfo();
		thumbShown(r1);
		// In LAN mode a router thumbnail is read over SMB from the share's .thumbs folder
		// mirroring the photo's path, and once shown a local copy exists at getLocalThumbPath.
		assertEquals("smb://127.0.0.1/XiaoMi/.thumbs/相册/R1.jpg", r1.getThumbSource(browse));
		assertTrue(new File(r1.getLocalThumbPath(browse)).isFile());

		menu(browse).localButton.performClick();
		// The wait checks the names and not only the count, because the router list also has two
		// photos and a count alone would pass before the switch is done.
		Host.waitFor(() -> !browse.requesting && browse.photoListView.getPhotoCount() == 2
				&& fileNames(phone).equals(fileNames(browse.photoListView.getRealAdapter().photos)), WAIT);
		assertEquals("手机相册", browse.titleButton.getText().toString());
		assertEquals(null, button(browse, ToolbarButton.ADD_BUTTON));
	}

	@Test
	public void routerPhotosThroughTheCloudAfterSignIn() throws Exception {
		routerPhoto("相册/R1.jpg", LocalDateTime.of(2023, 5, 2, 9, 0));
		// This gateway finds no router on the LAN, so the router list has to come through the
		// cloud.
		wifi("127.0.0.9", NetworkInfo.State.CONNECTED);
		BrowseActivity browse = start();

		menu(browse).routerButton.performClick();
		Host.waitFor(() -> browse.photoListView.getPhotoCount() == 1, WAIT);
		LoginManager login = LoginManager.getInstance();
		// The expected toast is shown on the way to the sign-in that follows, after which the
		// login is remote and bound to the router's device id.
		assertTrue(ShadowToast.showedToast("用户信息已过期，请重试！"));
		assertTrue(login.loggedIn && login.isRemoteMode());
		assertEquals("router-0001", login.getDeviceId());
		PhotoInfo r1 = cell(browse, 0).getPhotoInfo();
		assertEquals("/相册/R1.jpg", r1.path);
		// Through the cloud, path keeps the share path while fileName holds the relay's thumbnail
		// address with the .thumbs path percent-encoded.
		assertEquals("https://gallery.example/router/thumb?path=%2F.thumbs%2F%E7%9B%B8%E5%86%8C%2FR1.jpg", r1.fileName);
		thumbShown(r1);
		// Loading the thumbnail leaves a non-empty image token in LoginManager.
		assertFalse(login.getImageToken().isEmpty());
	}

	@Test
	public void monthViewPagesByMonthAndJumpsToThePhoto() throws Exception {
		List<File> photos = phonePhotos(107);
		BrowseActivity browse = start();

		button(browse, ToolbarButton.BY_MONTH_BUTTON).performClick();
		BrowseByMonthActivity month = Host.waitForActivity(BrowseByMonthActivity.class, WAIT);
		Host.waitFor(() -> month.photoListView.getPhotoCount() > 0 && !month.requesting, WAIT);
		PhotoListAdapter adapter = month.photoListView.getRealAdapter();
		// The month view's first page has 50 groups: the December group of 48 photos plus 49
		// one-photo months, i.e. 48 + 49 = 97 photos; the rest of the 60 months come by scrolling.
		assertEquals(50, adapter.groups.size());
		assertEquals(48 + 49, adapter.getPhotoCount());
		// The month view lays out eight tiles per row, twice the timeline's four.
		assertEquals(8, ((ListItem) adapter.rows.get(1)).photoIndices.size());
		// Tile 47, the last tile of the December group, is the one marked as "more"; tile 46 is
		// not.
		assertTrue(cell(month, 47).isMore());
		assertFalse(cell(month, 46).isMore());
		pull(month);
		// A pull in the month view reloads the first page, so the group count stays at 50.
		assertEquals(50, adapter.groups.size());

		dragUntil(month.photoListView, () -> adapter.groups.size() > 50 && !month.requesting);
		// 1 December group plus 59 monthly photos (indices 48 to 106) make 60 groups, and with all
		// of them loaded the month view lists all 107 files.
		assertEquals(60, adapter.groups.size());
		assertEquals(fileNames(photos), fileNames(adapter.photos));
		button(month, ToolbarButton.BY_DATE_BUTTON).performClick();
		Host.waitFor(() -> Host.top() == browse, WAIT);

		// a tapped photo opens the timeline at it; pulling down there brings the photos before it
		button(browse, ToolbarButton.BY_MONTH_BUTTON).performClick();
		// The wait also needs photos in the new month activity, since cell only finds tiles that
		// are laid out.
		Host.waitFor(() -> Host.top() instanceof BrowseByMonthActivity && ((BrowseActivityBase) Host.top()).photoListView.getPhotoCount() > 0, WAIT);
		cell((BrowseActivityBase) Host.top(), 9).performClick();
		// Tapping tile 9 opens the timeline starting at photo 9 (offset 9), so it lists photos 9
		// to 106; a pull then loads those before it and the offset returns to 0.
		Host.waitFor(() -> Host.top() == browse && browse.getOffset() == 9 && !browse.requesting, WAIT);
		assertEquals(fileNames(photos.subList(9, 107)), fileNames(browse.photoListView.getRealAdapter().photos));
		pull(browse);
		assertEquals(0, browse.getOffset());
		assertEquals(fileNames(photos), fileNames(browse.photoListView.getRealAdapter().photos));

		button(browse, ToolbarButton.BY_MONTH_BUTTON).performClick();
		Host.waitFor(() -> Host.top() instanceof BrowseByMonthActivity, WAIT);
		Host.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back from the month view finishes it rather than stacking another timeline, leaving only
		// the first BrowseActivity on Host.stack.
		Host.waitFor(() -> Host.top() == browse && Host.stack.size() == 1, WAIT);
	}

	@Test
	public void selectionCancelDeleteBackUpAndDownload() throws Exception {
		List<File> phone = phonePhotos(4);
		File r1 = routerPhoto("相册/R1.jpg", LocalDateTime.of(2023, 5, 2, 9, 0));
		wifi("127.0.0.1", NetworkInfo.State.CONNECTED);
		BrowseActivity browse = start();
		Host.waitFor(() -> LoginManager.getInstance().isLanMode(), WAIT);
		PhotoListAdapter adapter = browse.photoListView.getRealAdapter();

		// A long click starts selection with tile 0; in selection a plain click adds tile 2
		// instead of opening it.
		cell(browse, 0).performLongClick();
		cell(browse, 2).performClick();
		assertEquals("已选择2个", text(browse, R.id.textViewSelCount));
		assertTrue(browse.findViewById(R.id.buttonUpload).isShown());
		// While selecting, the selection bar replaces the title bar; Cancel empties the selection
		// and removes the count view, so text returns null for it.
		assertFalse(browse.titleBar.getRootView().isShown());
		browse.findViewById(R.id.buttonCancel).performClick();
		assertTrue(adapter.selectedPhotos.isEmpty());
		assertEquals(null, browse.findViewById(R.id.textViewSelCount));
		assertFalse(browse.hasSelectMenu() || cell(browse, 0).getSelected());

		// delete asks, then removes photos 0 and 2 from the media store and the phone
		cell(browse, 0).performLongClick();
		cell(browse, 2).performClick();
		confirm(browse, R.id.buttonDelete, "确定删除这 2 张照片吗？");
		// Deleting photos 0 and 2 leaves IMG_001 and IMG_003, which is what tiles 0 and 1 show in
		// the next step.
		Host.waitFor(() -> adapter.getPhotoCount() == 2, WAIT);
		assertEquals(fileNames(List.of(phone.get(1), phone.get(3))), fileNames(adapter.photos));
		assertFalse(phone.get(0).exists() || phone.get(2).exists());
		// The media store loses only the deleted photos' rows; a kept photo still has exactly one.
		assertEquals(0, mediaRows(phone.get(0)) + mediaRows(phone.get(2)));
		assertEquals(1, mediaRows(phone.get(1)));
		assertEquals("成功删除2张图片。", ShadowToast.getTextOfLatestToast());

		// back up queues both on the sync service; the upload bar shows and the files reach the share
		cell(browse, 0).performLongClick();
		cell(browse, 1).performClick();
		browse.findViewById(R.id.buttonUpload).performClick();
		Host.waitFor(() -> browse.findViewById(R.id.progressBarLayout) != null && browse.findViewById(R.id.progressBarLayout).isShown(), WAIT);
		// Both selected photos are queued on the shared sync client before the upload finishes.
		assertEquals(2, BrowseActivityBase.syncClient.getTotalNum());
		// Uploads land in a share folder named after the phone's Build.MODEL and Build.SERIAL,
		// with the source folder name (Camera) below it.
		File share = new File(Host.routerDisk(), "图片/手机相册（" + android.os.Build.MODEL + "_" + android.os.Build.SERIAL + "）/Camera");
		Host.waitFor(() -> "照片上传完成！".equals(text(browse, R.id.upload_state_txt)), WAIT);
		assertTrue(new File(share, "IMG_001.jpg").isFile() && new File(share, "IMG_003.jpg").isFile());
		Host.waitFor(() -> !browse.findViewById(R.id.progressBarLayout).isShown() && !browse.requesting, WAIT);

		// router photos: download saves into the download folder and scans it; delete removes it on the share
		menu(browse).routerButton.performClick();
		// The router now has three photos: R1 plus the two just backed up.
		Host.waitFor(() -> adapter.getPhotoCount() == 3 && !browse.requesting, WAIT);
		// R1 is found by name rather than by a fixed index, because its place depends on the dates
		// of the uploaded photos.
		int at = fileNames(adapter.photos).indexOf("R1.jpg");
		cell(browse, at).performLongClick();
		assertTrue(browse.findViewById(R.id.buttonDownload).isShown());
		browse.findViewById(R.id.buttonDownload).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "RouterDownload/R1.jpg");
		Host.waitFor(() -> "成功下载1张图片。".equals(ShadowToast.getTextOfLatestToast()), WAIT);
		// The downloaded file has R1's size, and a media-scanner broadcast for its exact path is
		// sent so the phone's gallery picks it up.
		assertEquals(r1.length(), saved.length());
		assertTrue(shadowOf(Host.app()).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
				&& saved.getAbsolutePath().equals(i.getData().getPath())));

		cell(browse, at).performLongClick();
		confirm(browse, R.id.buttonDelete, "确定删除这 1 张照片吗？");
		Host.waitFor(() -> adapter.getPhotoCount() == 2, WAIT);
		// Deleting a router photo removes the file from the router disk itself, not only from the
		// list.
		assertFalse(r1.exists());
		assertFalse(fileNames(adapter.photos).contains("R1.jpg"));
		assertEquals("成功删除1张图片。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noMediaNoConnectionAndOfflineViews() throws Exception {
		wifi("127.0.0.1", NetworkInfo.State.CONNECTED);
		BrowseActivity browse = start();
		Host.waitFor(() -> LoginManager.getInstance().isLanMode(), WAIT);

		// the router has no photos: the no-media view, whose upload button opens the folder picker
		menu(browse).routerButton.performClick();
		// The no-media view is recognised by its SSID text view, and the photo list is hidden
		// while it shows.
		Host.waitFor(() -> browse.findViewById(R.id.textViewSsid) != null, WAIT);
		assertEquals(View.GONE, browse.photoListView.getVisibility());
		assertEquals(NetworkUtil.getWifiSsid(browse), text(browse, R.id.textViewSsid));
		browse.findViewById(R.id.buttonUpload).performClick();
		Activity picker = Host.waitForActivity(SelectPhotoDirActivity.class, WAIT);
		// The folder picker is told which activity opened it through the className extra.
		assertEquals(BrowseActivity.class.getName(), picker.getIntent().getStringExtra("className"));
		back(picker);
		Host.waitFor(() -> Host.top() == browse, WAIT);

		// signed in (Settings), the router drops off: the no-connection view; its refresh retries
		button(browse, ToolbarButton.SETTING_BUTTON).performClick();
		Activity settings = Host.waitForActivity(SettingActivity.class, WAIT);
		settings.findViewById(R.id.loginBtn).performClick();
		// The Settings login button signs in and stays on Settings, so the wait needs both
		// conditions before going back.
		Host.waitFor(() -> LoginManager.getInstance().loggedIn && Host.top() == settings, WAIT);
		back(settings);
		Host.waitFor(() -> Host.top() == browse && !browse.requesting, WAIT);
		// A null state changes only the gateway, with no broadcast, so the app learns of it only
		// when it next looks for the router.
		wifi("127.0.0.9", null);
		menu(browse).localButton.performClick();
		Host.waitFor(() -> !browse.requesting, WAIT);
		menu(browse).routerButton.performClick();
		Host.waitFor(() -> browse.findViewById(R.id.buttonRefresh) != null, WAIT);
		// Being signed in, the no-connection view shows a refresh button and not the
		// connect-to-LAN button of the offline view at the end.
		assertEquals(null, browse.findViewById(R.id.buttonConnectLan));
		assertEquals(View.GONE, browse.photoListView.getVisibility());
		wifi("127.0.0.1", null);
		routerPhoto("相册/R1.jpg", LocalDateTime.of(2023, 5, 2, 9, 0));
		browse.findViewById(R.id.buttonRefresh).performClick();
		// Refresh retries the router with the original gateway restored and a photo now present,
		// so the list shows and the refresh button goes away.
		Host.waitFor(() -> browse.photoListView.getPhotoCount() == 1 && browse.photoListView.isShown(), WAIT);
		assertEquals(null, browse.findViewById(R.id.buttonRefresh));

		// off the router's Wi-Fi (remote mode), the user logs out: the offline view
		wifi("127.0.0.9", NetworkInfo.State.DISCONNECTED);
		Host.waitFor(() -> LoginManager.getInstance().isRemoteMode(), WAIT);
		button(browse, ToolbarButton.SETTING_BUTTON).performClick();
		Host.waitForActivity(SettingActivity.class, WAIT).findViewById(R.id.loginBtn).performClick();
		Activity account = Host.waitForActivity(MyAccountActivity.class, WAIT);
		confirm(account, R.id.loginOutBtn, "退出登录后将无法进行远程访问，是否确定退出？");
		back(Host.waitForActivity(SettingActivity.class, WAIT));
		Host.waitFor(() -> Host.top() == browse, WAIT);
		assertFalse(LoginManager.getInstance().loggedIn);
		// Logged out and off the router's Wi-Fi, the offline view shows with its connect-to-LAN
		// button and SSID name.
		assertTrue(browse.findViewById(R.id.buttonConnectLan) != null && browse.findViewById(R.id.textViewSSidName).isShown());
		assertEquals(View.GONE, browse.photoListView.getVisibility());
	}

	/**
	 * SecurityManager is deprecated for removal in current JDKs, hence the warning suppression.
	 */
	@SuppressWarnings("removal")
	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
		BrowseActivity browse = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back only arms the exit (exitPending) and shows the hint toast.
		browse.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// more than two seconds later the first press has lapsed: only the hint again
		Host.waitFor(() -> !browse.exitPending, WAIT);
		ShadowToast.reset();
		browse.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		Host.pump();
		assertTrue(Host.external.isEmpty());

		SecurityManager before = System.getSecurityManager();
		// A security manager that throws on checkExit turns the app's System.exit into an
		// exception the test can catch, so the test JVM keeps running; checkPermission is
		// overridden to allow everything else.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			browse.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			throw new AssertionError("the app did not exit");
		} catch (SecurityException e) {
			// The second Back within the window calls System.exit with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The previous security manager is restored in every case, so later tests run without
			// the throwing checkExit.
			System.setSecurityManager(before);
		}
		Host.pump();
		// Before exiting, the app sends exactly one intent outside itself, a Home intent.
		assertEquals(1, Host.external.size());
		assertTrue(Host.external.get(0).hasCategory(Intent.CATEGORY_HOME));
	}

	// Rules: a selection holds the list still (no reload on pull-down, Back only ends it);
	// back-up needs the router on the Wi-Fi, else nothing is queued and the selection stays
	@Test
	public void selectionHoldsTheListAndBackUpNeedsTheRouter() throws Exception {
		List<File> phone = phonePhotos(3);
		wifi("127.0.0.9", NetworkInfo.State.CONNECTED);
		BrowseActivity browse = start();
		PhotoListAdapter adapter = browse.photoListView.getRealAdapter();
		// The new photo is written after the first load, so only a reload can bring it into the
		// list.
		phonePhoto("IMG_new.jpg", LocalDateTime.of(2024, 12, 21, 8, 0));

		cell(browse, 1).performLongClick();
		// The same pull-down that reloads the list elsewhere, made while a photo is selected; the
		// list must stay at the three original photos.
		drag(browse.photoListView, 10, 400);
		Host.pump();
		assertEquals(fileNames(phone), fileNames(adapter.photos));
		browse.findViewById(R.id.buttonUpload).performClick();
		// Back-up without the router on the Wi-Fi only shows a toast; the selection of one is kept
		// and nothing is queued.
		assertEquals("未连接上小米路由器，请连接后再上传照片", ShadowToast.getTextOfLatestToast());
		assertEquals("已选择1个", text(browse, R.id.textViewSelCount));
		assertEquals(0, BrowseActivityBase.syncClient.getTotalNum());

		browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back during selection only ends the selection and does not arm the exit.
		assertFalse(browse.hasSelectMenu() || browse.exitPending);
		pull(browse);
		// With selection ended, the pull reloads and the new photo comes first.
		assertEquals(4, adapter.getPhotoCount());
		assertEquals("IMG_new.jpg", fileNames(adapter.photos).get(0));
	}

	// ---- the app's start and the host around it

	static void back(Activity a) {
		// Pumping after onBackPressed runs the work the back press posted, such as finishing and
		// resuming activities.
		a.onBackPressed();
		Host.pump();
	}

	static String text(Activity a, int id) {
		TextView v = a.findViewById(id);
		// Returns null when the view is absent, which the tests use to assert that a view is gone.
		return v == null ? null : v.getText().toString();
	}

	/** Clicks a menu button whose dialog asks first, checks the question and confirms. */
	static void confirm(Activity a, int button, String question) {
		a.findViewById(button).performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The dialog's message must match the question exactly; the positive button then confirms.
		assertEquals(question, text(dialog, R.id.message));
		dialog.findViewById(R.id.positiveButton).performClick();
	}

	static String text(android.app.Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static int mediaRows(File f) {
		// Counts the media store rows whose _data column is the file's absolute path: 0 after the
		// file is deleted, 1 while it is still indexed.
		try (android.database.Cursor c = Host.app().getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, "_data=?", new String[] { f.getAbsolutePath() }, null)) {
			return c.getCount();
		}
	}

	static LocalOrRouterMenu menu(BrowseActivityBase a) {
		a.titleButton.performClick();
		Host.pump();
		// Clicking the title opens its popup; the pump lets it show before the assertion.
		assertTrue(a.titleBar.getPopupContentView().isShown());
		return (LocalOrRouterMenu) a.titleBar.getPopupContentView();
	}

	static View button(BrowseActivityBase a, ToolbarButton b) throws Exception {
		// TitleBar keeps its button views in a private map keyed by the button's ordinal, so a
		// button the current screen lacks comes back as null.
		return (View) ((Map<?, ?>) get(TitleBar.class, a.titleBar, "buttonViews")).get(b.ordinal());
	}

	static BrowseActivity start() {
		Host.launch();
		BrowseActivity browse = Host.waitForActivity(BrowseActivity.class, WAIT);
		// Returns only after the first list request has settled, so tests start from a loaded
		// list.
		Host.waitFor(() -> !browse.requesting, WAIT);
		return browse;
	}

	/** The Wi-Fi's gateway; with a state, also the system's (sticky) broadcast of it. */
	static void wifi(String gateway, NetworkInfo.State state) throws Exception {
		WifiManager wm = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		byte[] b = java.net.InetAddress.getByName(gateway).getAddress();
		// DhcpInfo holds the IPv4 address with the first octet in the lowest byte, so a.b.c.d
		// becomes d<<24 | c<<16 | b<<8 | a.
		dhcp.gateway = (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
		dhcp.ipAddress = 0x0200007f;
		shadowOf(wm).setDhcpInfo(dhcp);
		if (state == null) {
			return;
		}
		// The detailed state is looked up by the same enum name (CONNECTED, DISCONNECTED), since
		// both enums use those names.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
				ConnectivityManager.TYPE_WIFI, 0, true, state);
		// A sticky broadcast also reaches receivers that register after it was sent.
		Host.app().sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
	}

	static long ms(LocalDateTime t) {
		// Converts in the system time zone, the same zone the expected day and month labels are
		// based on.
		return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	static File phonePhoto(String name, LocalDateTime taken) throws Exception {
		// Each phone photo is a JPEG in DCIM/Camera carrying the given taken time.
		return Host.writeJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name), 0x3366cc, ms(taken));
	}

	/** IMG_000 (newest) to IMG_n-1: 48 in December 2024 (24 on the 20th, 24 on the 10th), then one a month from November 2024 back. */
	static List<File> phonePhotos(int n) throws Exception {
		List<File> files = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			// Within a day the photos step back one minute each: index 0 is at 20:00 and index 23
			// at 19:37; index 24 starts the second day at 20:00 again; from index 48 each photo is
			// one month before the previous, so index 50 is two months before index 48.
			files.add(phonePhoto(String.format("IMG_%03d.jpg", i), i < 48 ? LocalDateTime.of(2024, 12, i < 24 ? 20 : 10, 20, 0).minusMinutes(i % 24)
					: LocalDateTime.of(2024, 11, 15, 12, 0).minusMonths(i - 48)));
		}
		return files;
	}

	static File routerPhoto(String path, LocalDateTime taken) throws Exception {
		return Host.writeJpeg(new File(Host.routerDisk(), path), 0xcc6633, ms(taken));
	}

	static void thumbShown(PhotoInfo p) {
		// Waits until the image cache holds a bitmap for the photo's thumbPath, i.e. the thumbnail
		// was loaded.
		Host.waitFor(() -> MyApplication.getInstance().getImageCache().getBitmap(p.thumbPath, false) != null, WAIT);
	}

	/** Pulls the list down from its top: the header shows the refresh, then closes when the reply is in. */
	static void pull(BrowseActivityBase a) throws Exception {
		TextView tips = (TextView) get(DragRefreshListView.class, a.photoListView, "tipsTextView");
		drag(a.photoListView, 10, 400);
		// The header must show the refreshing text right after the drag; the wait then needs both
		// the idle text back and no request in flight.
		assertEquals("正在刷新...", tips.getText().toString());
		Host.waitFor(() -> "下拉刷新".contentEquals(tips.getText()) && !a.requesting, WAIT);
		// A negative top padding means the header has closed again.
		assertTrue(((View) get(DragRefreshListView.class, a.photoListView, "headerView")).getPaddingTop() < 0);
	}

	/** File names, newest first. */
	static List<String> fileNames(List<?> photos) {
		List<String> out = new ArrayList<>();
		for (Object o : photos) {
			// Takes Files and PhotoInfos alike, using the last segment of the PhotoInfo's path, so
			// phone files and list items compare by name.
			out.add(o instanceof File ? ((File) o).getName() : new File(((PhotoInfo) o).path).getName());
		}
		return out;
	}

	static String group(PhotoListAdapter adapter, int i) {
		return ((PhotoGroup) adapter.groups.get(i)).groupName;
	}

	/** The tile showing photo index on screen (-1: the last tile on screen). */
	static PhotoItemView cell(BrowseActivityBase a, int index) {
		PhotoItemView last = null;
		for (int i = 0; i < a.photoListView.getChildCount(); i++) {
			View row = a.photoListView.getChildAt(i);
			// Only PhotoRowView children hold tiles; header rows are skipped.
			for (int j = 0; row instanceof PhotoRowView && j < ((ViewGroup) row).getChildCount(); j++) {
				PhotoItemView v = (PhotoItemView) ((ViewGroup) row).getChildAt(j);
				// Tiles without a PhotoInfo are empty slots at the end of a row and are not
				// counted, neither as a match nor as the last tile.
				if (v.getPhotoInfo() != null && v.getPhotoIndex() == index) {
					return v;
				}
				last = v.getPhotoInfo() != null ? v : last;
			}
		}
		if (index < 0 && last != null) {
			return last;
		}
		// The index must be on screen; tiles off screen are not laid out and cannot be found.
		throw new AssertionError("photo " + index + " is not on screen");
	}

	/**
	 * A finger drag from y0 to y1 (list coordinates), slow enough not to fling. The clock moves with the finger, so
	 * the next drag comes after this one, as a finger's would (events from the future would give a wrong velocity).
	 */
	static void drag(View v, int y0, int y1) {
		// a finger on the touchscreen puts the window in touch mode (Android's input stage does this at ACTION_DOWN)
		ReflectionHelpers.callInstanceMethod(v.getViewRootImpl(), "ensureTouchMode", ClassParameter.from(boolean.class, true));
		// All events share one down time t, and each move's event time is t plus the 100 ms the
		// looper was just advanced, so clock and events stay in step.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, y0, 0));
		int steps = 20;
		for (int i = 1; i <= steps; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Positions are spread evenly in integer steps: from 10 to 400 the first move is at 10
			// + 390*1/20 = 29 and the twentieth at 400.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 160, y0 + (y1 - y0) * i / steps, 0));
		}
		// Holding still for 500 ms before lifting brings the velocity near zero, so the release
		// does not fling the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 100 + 500, MotionEvent.ACTION_UP, 160, y1, 0));
	}

	/** Drags the list up (at most 40 times) until the condition holds. */
	static void dragUntil(View list, java.util.function.BooleanSupplier done) {
		// Dragging from 350 up to 50 scrolls the list toward its end; after each drag the pump
		// runs the load the scroll set off.
		for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
			drag(list, 350, 50);
			Host.pump();
		}
		// The final wait covers a load that is still finishing when the drags stop.
		Host.waitFor(done, WAIT);
	}

	static Object get(Class<?> c, Object o, String name) throws Exception {
		// getDeclaredField only sees the fields of the class itself, so c must be the class that
		// declares the field, not a subclass.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void set(Class<?> c, Object o, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// With o null this sets a static field, as reset does for the tasks' running flags.
		f.set(o, value);
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		// Children are deleted first, because File.delete fails on a non-empty directory;
		// listFiles returns null for a plain file, which ends the recursion.
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}
}
