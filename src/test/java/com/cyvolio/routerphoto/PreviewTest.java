package com.cyvolio.routerphoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.routerphoto.common.LoginManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The preview's jobs, each from the app's start: a photo tapped in the timeline opens PreviewActivity. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
	@After
	public void closeActivities() {
		Host.tearDown();
	}

	/**
	 * Each colour sets only the high bit of one channel; jpeg() turns that into the full channel.
	 */
	static final int RED = 0x800000, GREEN = 0x008000, BLUE = 0x000080; // shown() masks the pixel with 0x808080

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		BitmapLoadTask.pendingInfo = null; // static; a test that ends mid-decode would leave it set
		// VelocityTracker's static pool: Robolectric's clear() keeps a tracker's old points, and the clock restarts
		// each test, so an earlier test's points would enter the fling velocity. Empty it: the detector gets a new one.
		Object pool = ReflectionHelpers.getStaticField(VelocityTracker.class, "sPool");
		// acquire hands out pooled trackers until none are left. The body is empty on purpose:
		// taking them is what empties the pool.
		while (ReflectionHelpers.callInstanceMethod(pool, "acquire") != null) {
		}
		// Deletes everything under the disk folder but keeps the folder itself. Reverse order
		// deletes files before the folders holding them, so each folder is empty when its turn
		// comes. Files.walk throws if the folder does not exist.
		try (Stream<Path> disk = Files.walk(Host.routerDisk().toPath())) { // the router's disk: only this test's photos
			disk.sorted(Comparator.reverseOrder()).filter(f -> !f.equals(Host.routerDisk().toPath())).forEach(f -> f.toFile().delete());
		}
	}

	/** A 640x480 JPEG of one colour (large enough for the zoom limits, 3x the decoded bitmap). */
	static File jpeg(File file, int rgb, long time) throws Exception {
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// Scales one high bit to a full channel. For example, 0x800000 / 0x80 = 0x10000, and
		// 0x10000 * 0xff = 0xff0000; GREEN gives 0x00ff00 and BLUE 0x0000ff.
		g.setColor(new Color(rgb / 0x80 * 0xff));
		g.fillRect(0, 0, 640, 480);
		ImageIO.write(image, "jpg", file);
		file.setLastModified(time);
		return file;
	}

	static File phone(String name, int rgb, long time) throws Exception {
		return jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name), rgb, time);
	}

	static File router(String name, int rgb) throws Exception {
		return jpeg(new File(Host.routerDisk(), "Pictures/" + name), rgb, 1_600_000_000_000L);
	}

	static BrowseActivity start(int photos) {
		Host.launch();
		BrowseActivity b = Host.waitForActivity(BrowseActivity.class, 20000);
		// Waits both for the count and for no request in flight, so the list is complete and
		// settled.
		Host.waitFor(() -> b.photoListView.getPhotoCount() == photos && !b.requesting, 20000);
		return b;
	}

	/** Starts on one phone photo, on the router's Wi-Fi (lan) or away from it; then optionally shows the router's photos. */
	static BrowseActivity startOnRouter(int photos, boolean lan, boolean toRouter) {
		if (lan) { // the sticky broadcast Android keeps for a connected Wi-Fi
			NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
					NetworkInfo.State.CONNECTED);
			Host.app().sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
		}
		BrowseActivity b = start(1);
		// Later steps assume the mode matches lan. Waiting here keeps a slow network check from
		// switching modes in the middle of a test.
		Host.waitFor(() -> LoginManager.getInstance().isLanMode() == lan, 10000);
		if (toRouter) {
			toRouter(b, photos);
		}
		return b;
	}

	/** Switches the timeline to the router's photos as the user does (title button, then the router item). */
	static void toRouter(BrowseActivity b, int photos) {
		b.titleButton.performClick();
		((LocalOrRouterMenu) b.titleBar.getPopupContentView()).routerButton.performClick();
		// The count alone can match the phone list before the switch. The first entry being a
		// router photo shows the router list has arrived.
		Host.waitFor(() -> b.photoListView.getPhotoCount() == photos && !b.requesting
				&& (photos == 0 || b.photoListView.getRealAdapter().photos.get(0) instanceof PhotoInfoRouter), 30000);
	}

	static PhotoItemView item(View v, int index) {
		// Skips item views that carry the index but no photo yet.
		return (PhotoItemView) Host.find(v, x -> x instanceof PhotoItemView && ((PhotoItemView) x).getPhotoIndex() == index
				&& ((PhotoItemView) x).getPhotoInfo() != null);
	}

	/** Taps the photo's view in the timeline; returns the preview. */
	static PreviewActivity tap(BrowseActivity b, int index) {
		Host.waitFor(() -> item(b.getWindow().getDecorView(), index) != null, 10000);
		item(b.getWindow().getDecorView(), index).performClick();
		return Host.waitForActivity(PreviewActivity.class, 10000);
	}

	/**
	 * Taps the photo once the timeline shows its thumbnail, holding the preview's loads back until the spinner over
	 * that thumbnail is checked (a small photo can load before tap() returns); returns the preview, its loads let go.
	 */
	static PreviewActivity tapToSpinner(BrowseActivity b, int index) {
		PhotoInfo pi = (PhotoInfo) b.photoListView.getRealAdapter().photos.get(index);
		// The spinner's background is this cached thumbnail, so the tap waits until the thumbnail
		// is in the cache.
		Host.waitFor(() -> MyApplication.getInstance().getImageCache().getBitmap(pi.thumbPath, false) != null, 10000);
		ArrayList<Runnable> held = new ArrayList<>();
		// Until it is reset, AsyncTask work is collected in held instead of running. This keeps
		// the preview on its spinner.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		PreviewActivity p = tap(b, index);
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertEquals(View.VISIBLE, p.waitAniView.getVisibility());
		assertEquals(View.GONE, p.imageView.getVisibility());
		assertNotNull(p.waitAniView.getBackground());
		// Runs the held work in the order it was submitted.
		held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		return p;
	}

	/** Waits until the current photo is on screen and returns the colour of its middle pixel. */
	static int shown(PreviewActivity p) {
		// Comparing against pendingBitmap makes sure the drawable is the photo just decoded, not
		// the one shown before a switch.
		Host.waitFor(() -> Host.drawFrame() && p.photoReady && p.imageView.getVisibility() == View.VISIBLE && p.imageView.getDrawable() != null
				&& ((BitmapDrawable) p.imageView.getDrawable()).getBitmap() == p.pendingBitmap, 20000);
		Bitmap bm = ((BitmapDrawable) p.imageView.getDrawable()).getBitmap();
		// JPEG compression moves channel values slightly. Keeping only each channel's high bit
		// turns 0xff0000 back into RED exactly.
		return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2) & 0x808080;
	}

	static void click(PreviewActivity p, int id) {
		p.popupBar.getContentView().findViewById(id).performClick();
	}

	static MotionEvent ev(long down, long time, int action, float... xy) {
		// xy holds one x, y pair per pointer; an odd last value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
			pc[i].pressure = 1;
			pc[i].size = 1;
		}
		// Arguments after the coordinates are: meta state 0, button state 0, x and y precision 1,
		// device 0, edge flags 0, the touchscreen source, and flags 0.
		return MotionEvent.obtain(down, time, action, n, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** A gesture goes to the bar's middle area while the bar shows, else to the activity's window. */
	static void touch(PreviewActivity p, MotionEvent... events) {
		View target = p.popupBar.isShowing() ? p.popupBar.getContentView().findViewById(R.id.emptyLayout) : p.getWindow().getDecorView();
		for (MotionEvent e : events) {
			target.dispatchTouchEvent(e);
		}
		// Lets the main looper handle what the gesture posted before the test checks the result.
		Host.pump();
	}

	static void swipe(PreviewActivity p, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Every event shares one down time, so the three make one gesture. It covers 200 px in 20
		// ms.
		touch(p, ev(t, t, MotionEvent.ACTION_DOWN, fromX, 200), ev(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200),
				ev(t, t + 20, MotionEvent.ACTION_UP, toX, 200));
	}

	static void tapAt(PreviewActivity p, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(p, ev(t, t, MotionEvent.ACTION_DOWN, x, y), ev(t, t + 50, MotionEvent.ACTION_UP, x, y));
	}

	static void doubleTap(PreviewActivity p, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The second tap comes 100 ms after the first, within ViewConfiguration's double-tap
		// timeout.
		touch(p, ev(t, t, MotionEvent.ACTION_DOWN, x, y), ev(t, t + 50, MotionEvent.ACTION_UP, x, y),
				ev(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y), ev(t + 100, t + 150, MotionEvent.ACTION_UP, x, y));
	}

	/** Two fingers around (160, 200) spreading from 40 to 200 px apart. */
	static void pinchOut(PreviewActivity p) {
		long t = SystemClock.uptimeMillis();
		// ACTION_POINTER_DOWN with index 1 in the pointer-index bits: the second finger lands.
		int second = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// The fingers go from 140/180 to 100/220 to 60/260, a span of 40, 120, then 200 px.
		touch(p, ev(t, t, MotionEvent.ACTION_DOWN, 140, 200), ev(t, t + 10, second, 140, 200, 180, 200),
				ev(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 220, 200), ev(t, t + 30, MotionEvent.ACTION_MOVE, 60, 200, 260, 200),
				ev(t, t + 40, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 200, 260, 200),
				ev(t, t + 50, MotionEvent.ACTION_UP, 60, 200));
	}

	static String title(PreviewActivity p) {
		return ((TextView) p.popupBar.getContentView().findViewById(R.id.barTitleImageFileName)).getText().toString();
	}

	/** Clicks a view and returns the text of the toast it showed. */
	static String toastOf(View v) {
		// Counting toasts catches a new toast even when its text matches the previous one.
		int before = ShadowToast.shownToastCount();
		v.performClick();
		if (ShadowToast.shownToastCount() == before) { // not shown at once: let the app run until it is
			Host.waitFor(() -> ShadowToast.shownToastCount() > before, 10000);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	// Open: the spinner over the square thumbnail, then the photo: a phone photo from its file, a router photo
	// (LAN, over SMB) fetched into the app's cache first. Remote mode (relay): inRemoteModeThePhotoComesThrough...
	@Test
	public void openShowsSpinnerOverThumbnailThenPhonePhotoFromItsFileOrRouterPhotoFromCache() throws Exception {
		File file = phone("P1.jpg", RED, 1_600_000_000_000L);
		File onRouter = router("R1.jpg", BLUE);
		BrowseActivity b = startOnRouter(1, true, false);
		PreviewActivity p = tapToSpinner(b, 0);
		Bitmap thumb = ((BitmapDrawable) p.waitAniView.getBackground()).getBitmap();
		assertEquals(thumb.getWidth(), thumb.getHeight());
		assertEquals(RED, shown(p));
		assertEquals(View.GONE, p.waitAniView.getVisibility());
		assertEquals(file.getPath(), p.getCurrentPhoto().getLocalPath(p));
		assertEquals("P1.jpg", title(p));
		assertEquals(View.GONE, p.popupBar.getContentView().findViewById(R.id.buttonDownload).getVisibility());
		click(p, R.id.goBackToBrowse);
		Host.waitForActivity(BrowseActivity.class, 10000);

		toRouter(b, 1);
		PreviewActivity r = tapToSpinner(b, 0);
		assertEquals(BLUE, shown(r));
		File cached = new File(r.getCurrentPhoto().getLocalPath(r));
		// A router photo is cached under a folder that mirrors its path on the router.
		assertEquals(new File(r.getExternalCacheDir(), "router-0001/Pictures/R1.jpg"), cached);
		assertArrayEquals(Files.readAllBytes(onRouter.toPath()), Files.readAllBytes(cached.toPath()));
		assertEquals("R1.jpg", title(r));
		assertEquals(View.VISIBLE, r.popupBar.getContentView().findViewById(R.id.buttonDownload).getVisibility());
	}

	// Switch
	@Test
	public void swipeAndFlingSwitchPhotosAndStopAtEitherEndWithAToast() throws Exception {
		phone("P1.jpg", RED, 1_600_000_000_000L);
		phone("P2.jpg", GREEN, 1_600_000_100_000L);
		BrowseActivity b = start(2);
		PreviewActivity p = tap(b, 0);
		// The timeline lists the newest photo first. P2, modified 100 s after P1, is at index 0.
		assertEquals(GREEN, shown(p));
		assertTrue(p.popupBar.isShowing());
		swipe(p, 50, 250); // a fling to the right on the bar's middle: the first photo has no previous
		assertEquals("已到达第一张", ShadowToast.getTextOfLatestToast());
		assertEquals(0, p.mPhotoIndex);
		// Left 0 means the image slid back into place after the refused swipe.
		assertEquals(0, p.imageView.getLeft());
		swipe(p, 250, 50);
		assertEquals(1, p.mPhotoIndex);
		assertEquals(RED, shown(p));
		assertEquals("P1.jpg", title(p));
		tapAt(p, 160, 200); // hides the bar: swipes now go to the image itself
		Host.waitFor(() -> !p.popupBar.isShowing(), 5000);
		swipe(p, 250, 50);
		assertEquals("已到达最后一张", ShadowToast.getTextOfLatestToast());
		assertEquals(1, p.mPhotoIndex);
		assertEquals(RED, shown(p));
		swipe(p, 50, 250);
		assertEquals(0, p.mPhotoIndex);
		assertEquals(GREEN, shown(p));
		assertFalse(p.popupBar.isShowing()); // the end of the slide does not bring the bar back
	}

	// Bar and zoom
	@Test
	public void tapTogglesTheBarDoubleTapZoomsAndResetsPinchZooms() throws Exception {
		phone("P1.jpg", RED, 1_600_000_000_000L);
		BrowseActivity b = start(1);
		PreviewActivity p = tap(b, 0);
		shown(p);
		assertTrue(p.popupBar.isShowing());
		assertEquals("P1.jpg", title(p));
		tapAt(p, 160, 200);
		Host.waitFor(() -> !p.popupBar.isShowing(), 5000);
		tapAt(p, 160, 200);
		Host.waitFor(() -> p.popupBar.isShowing(), 5000);
		int width = p.imageView.getWidth();

		doubleTap(p, 100, 200); // on the bar's middle: hides the bar, zooms about x=100 (left -160 about the centre)
		assertFalse(p.popupBar.isShowing());
		assertTrue(p.imageView.hasFrame);
		// A double tap zooms to twice the screen width.
		assertEquals(2 * width, p.imageView.getWidth());
		assertEquals(-40, p.imageView.getLeft());
		doubleTap(p, 100, 200); // on the image: back to the screen
		assertFalse(p.imageView.hasFrame);
		assertEquals(0, p.imageView.getLeft());
		assertEquals(width, p.imageView.getWidth());

		pinchOut(p); // on the image
		assertTrue(p.imageView.getWidth() > width);
		tapAt(p, 160, 200); // a single tap drops the zoom and shows the bar
		Host.waitFor(() -> p.popupBar.isShowing(), 5000);
		assertEquals(width, p.imageView.getWidth());
		pinchOut(p); // on the bar's middle: zooms and hides the bar
		assertTrue(p.imageView.getWidth() > width);
		assertFalse(p.popupBar.isShowing());
	}

	// Share
	@Test
	public void shareWritesTheShareCopyAndOpensShareWhoseButtonsToastOrSendThroughTheChooser() throws Exception {
		File file = phone("P1.jpg", RED, 1_600_000_000_000L);
		BrowseActivity b = start(1);
		PreviewActivity p = tap(b, 0);
		shown(p);
		click(p, R.id.buttonShare);
		ShareActivity s = Host.waitForActivity(ShareActivity.class, 10000);
		// The share copy sits beside the photo, with _share added before the extension.
		File copy = new File(file.getParent(), "P1_share.jpg");
		assertEquals(copy.getPath(), s.localFilePath);
		// The share copy keeps the full 640 px width.
		assertEquals(640, BitmapFactory.decodeFile(copy.getPath()).getWidth());
		assertEquals("分享失败，请确认您是否安装了微信", toastOf(s.findViewById(R.id.WeixinBtn)));
		assertEquals("分享失败，请确认您是否安装了微信", toastOf(s.findViewById(R.id.WeixinCircleBtn)));
		assertEquals("分享失败，请确认您是否安装了QQ", toastOf(s.findViewById(R.id.QQBtn)));
		assertEquals("分享失败，请确认您是否安装了QQ", toastOf(s.findViewById(R.id.QzoneBtn)));
		s.findViewById(R.id.MoreBtn).performClick();
		Host.pump();
		// The chooser is not an activity of the app, so open() records it in Host.external.
		Intent chooser = Host.external.get(Host.external.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	// Download
	@Test
	public void downloadSavesTheRouterPhotoIntoTheDownloadFolderToastsAndScansThenShareAndDownloadWorkAgain() throws Exception {
		File onRouter = router("R1.jpg", BLUE);
		phone("P1.jpg", RED, 1_600_000_000_000L);
		BrowseActivity b = startOnRouter(1, true, true);
		PreviewActivity p = tap(b, 0);
		shown(p);
		View download = p.popupBar.getContentView().findViewById(R.id.buttonDownload);
		File saved = new File(Environment.getExternalStorageDirectory(), "RouterDownload/R1.jpg");
		assertEquals("下载中 ...", toastOf(download));
		Host.waitFor(() -> ("照片成功下载到" + saved).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertArrayEquals(Files.readAllBytes(onRouter.toPath()), Files.readAllBytes(saved.toPath()));
		assertTrue(shadowOf(Host.app()).getBroadcastIntents().stream()
				.anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(saved).equals(i.getData())));
		assertEquals("下载中 ...", toastOf(download));
		// R1.jpg already exists, so the second download is saved with a (2) suffix.
		File again = new File(saved.getParent(), "R1(2).jpg");
		Host.waitFor(() -> ("照片成功下载到" + again).equals(ShadowToast.getTextOfLatestToast()), 10000);
		click(p, R.id.buttonShare);
		ShareActivity s = Host.waitForActivity(ShareActivity.class, 10000);
		// A router photo's share copy sits beside its cached file.
		assertEquals(new File(p.getCurrentPhoto().getLocalPath(p)).getPath().replace(".jpg", "_share.jpg"), s.localFilePath);
		assertTrue(new File(s.localFilePath).isFile());
	}

	// Delete
	@Test
	public void deleteAsksThenRemovesThePhotoFromTheSharedListShowingTheNextOrClosing() throws Exception {
		phone("P1.jpg", RED, 1_600_000_000_000L);
		File p2 = phone("P2.jpg", GREEN, 1_600_000_100_000L);
		phone("P3.jpg", BLUE, 1_600_000_200_000L);
		BrowseActivity b = start(3);
		// Newest first gives P3, P2, P1, so index 1 is P2.
		PreviewActivity p = tap(b, 1);
		assertEquals(GREEN, shown(p));
		ArrayList<?> list = b.photoListView.getRealAdapter().photos;
		// The preview works on the timeline's own list, so a delete shows in both.
		assertSame(list, p.piList);
		click(p, R.id.buttonDelete);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除选中文件？", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		ask.findViewById(R.id.negativeButton).performClick();
		assertFalse(ask.isShowing());
		assertEquals(3, list.size());

		click(p, R.id.buttonDelete);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Host.waitFor(() -> list.size() == 2, 10000);
		assertFalse(p2.exists());
		assertEquals(2, b.photoListView.getPhotoCount());
		// With P2 gone, index 1 holds P1.
		assertEquals(RED, shown(p)); // the next photo
		click(p, R.id.buttonDelete);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Host.waitFor(() -> list.size() == 1, 10000);
		// P1 was the last entry, so the preview moves back to P3.
		assertEquals(BLUE, shown(p)); // it was the last: the previous one
		click(p, R.id.buttonDelete);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Host.waitForActivity(BrowseActivity.class, 10000);
		// Deleting the only photo closes the preview.
		assertTrue(p.isDestroyed());
		assertEquals(0, b.photoListView.getPhotoCount());
	}

	// Delete and open in remote mode: away from the router's Wi-Fi the photo comes through the relay after a login;
	// deleting it is refused.
	@Test
	public void inRemoteModeThePhotoComesThroughTheRelayAfterALoginAndDeleteIsRefused() throws Exception {
		File onRouter = router("R1.jpg", BLUE);
		phone("P1.jpg", RED, 1_600_000_000_000L);
		BrowseActivity b = startOnRouter(1, false, true);
		assertTrue(LoginManager.getInstance().loggedIn);
		PreviewActivity p = tapToSpinner(b, 0);
		assertEquals(BLUE, shown(p));
		File cached = new File(p.getCurrentPhoto().getLocalPath(p));
		// In remote mode the photo is cached under local/ instead of the router folder.
		assertEquals(new File(p.getExternalCacheDir(), "local/Pictures/R1.jpg"), cached);
		assertArrayEquals(Files.readAllBytes(onRouter.toPath()), Files.readAllBytes(cached.toPath()));
		Dialog before = ShadowDialog.getLatestDialog();
		assertEquals("无法在远程访问状态进行该操作！", toastOf(p.popupBar.getContentView().findViewById(R.id.buttonDelete)));
		// The latest dialog is unchanged, so delete asked nothing.
		assertSame(before, ShadowDialog.getLatestDialog());
		assertTrue(onRouter.exists());
		assertEquals(1, p.piList.size());
	}

	// A photo that cannot be loaded
	@Test
	public void aPhotoThatCannotBeLoadedShowsTheNetworkErrorAndShareAndDownloadOnlyToast() throws Exception {
		File onRouter = router("R1.jpg", BLUE);
		phone("P1.jpg", RED, 1_600_000_000_000L);
		BrowseActivity b = startOnRouter(1, true, true);
		onRouter.delete(); // gone from the router after the timeline listed it
		PreviewActivity p = tap(b, 0);
		Host.waitFor(() -> p.errorView != null, 20000);
		assertTrue(p.errorView instanceof NetworkErrorView);
		assertSame(p.findViewById(R.id.container), p.errorView.getParent());
		assertEquals(View.GONE, p.imageView.getVisibility());
		assertEquals(View.GONE, p.waitAniView.getVisibility());
		String error = p.getString(R.string.txt_network_error_please_retry_after_check_network);
		assertEquals(error, toastOf(p.popupBar.getContentView().findViewById(R.id.buttonShare)));
		assertEquals(error, toastOf(p.popupBar.getContentView().findViewById(R.id.buttonDownload)));
		// A round after the toasts shows the error keeps the preview open.
		Host.pump();
		assertSame(p, Host.top());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "RouterDownload/R1.jpg").exists());
	}

	// Rules: share waits for the photo and for a share already running (photoReady, operating).
	@Test
	public void shareIgnoresTapsWhileThePhotoLoadsAndWhileAShareRuns() throws Exception {
		File file = phone("P1.jpg", RED, 1_600_000_000_000L);
		BrowseActivity b = start(1);
		PreviewActivity p = tap(b, 0);
		shown(p);
		p.photoReady = false; // as while the photo loads (a small photo may be in before a tap could come)
		click(p, R.id.buttonShare);
		Host.pump();
		assertSame(p, Host.top());
		assertFalse(new File(file.getParent(), "P1_share.jpg").exists());
		p.photoReady = true;
		click(p, R.id.buttonShare);
		// The second tap comes while the first share runs and must be ignored: only one
		// ShareActivity opens.
		click(p, R.id.buttonShare);
		Host.waitForActivity(ShareActivity.class, 10000);
		Host.pump();
		assertEquals(1, Host.stack.stream().filter(c -> c.get() instanceof ShareActivity).count());
	}

	// Rule: a router thumbnail fetched for the spinner is cached under the key every reader uses.
	@Test
	public void aRouterThumbnailFetchedForTheSpinnerIsCachedUnderItsThumbPath() throws Exception {
		router("R1.jpg", BLUE);
		phone("P1.jpg", RED, 1_600_000_000_000L);
		BrowseActivity b = startOnRouter(1, true, true);
		PhotoInfo pi = (PhotoInfo) b.photoListView.getRealAdapter().photos.get(0);
		ImageCache cache = MyApplication.getInstance().getImageCache();
		Host.waitFor(() -> cache.getBitmap(pi.thumbPath, false) != null, 10000);
		cache.getBitmap(pi.thumbPath, true); // dropped from memory, and its file from the cache folder
		assertTrue(new File(pi.getLocalThumbPath(b)).delete());
		PreviewActivity p = tap(b, 0);
		Host.waitFor(() -> p.waitAniView.getBackground() != null, 10000);
		// The tap fetched the thumbnail again and stored it under the same key that readers look
		// up.
		assertNotNull(cache.getBitmap(pi.thumbPath, false));
		assertTrue(new File(pi.getLocalThumbPath(b)).isFile());
	}
}
