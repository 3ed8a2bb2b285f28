/*
 * Runs the Android side of a Robolectric test by hand: setUp resets static state and fakes a
 * connected Wi-Fi, the media provider and mounted storage, and launch/open push
 * ActivityControllers onto stack, whose last entry is the top. pump is the heartbeat: it advances
 * the main looper, turns queued service starts into the single PhotoSyncService controller, turns
 * queued activity starts into new or reused controllers (or records them in external), then
 * destroys finishing activities, hands their results down and resumes what is beneath. waitFor
 * repeats pump until a condition holds. setUp must run before launch, and tearDown after each
 * test.
 */
package com.cyvolio.routerphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.cyvolio.routerphoto.common.LoginManager;
import com.cyvolio.routerphoto.service.PhotoSyncService;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.MediaStoreProvider;

/**
 * The part of Android that Robolectric leaves to the test: the router's Wi-Fi (gateway 127.0.0.1), the
 * media store, activity starts and results, and the sync service started or bound by its action.
 */
public class Host {
	/**
	 * Compared with each started service's action; only an intent with this action reaches
	 * PhotoSyncService, and all others go to external.
	 */
	public static final String SERVICE_ACTION = "com.cyvolio.routerphoto.service.PhotoSyncService";
	public static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Intents for other apps (chooser, installer, home screen). */
	public static final List<Intent> external = new ArrayList<>();
	/**
	 * Created on the first matching service start and reused for later starts; setUp sets it back
	 * to null.
	 */
	public static ServiceController<PhotoSyncService> service;
	/**
	 * Keyed by an activity started for a result, so that pump can deliver its result code and
	 * intent to the new top once it finishes.
	 */
	private static final Map<Activity, IntentForResult> requests = new HashMap<>();

	/** Android lets an app that targets SDK 19 start and bind services by action (robolectric.properties). */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class ImplicitServiceIntents extends ShadowContextImpl {
		/**
		 * Android 21 and above reject implicit service intents, so the check runs only when the
		 * app targets 21 or higher.
		 */
		@Override
		protected void validateServiceIntent(Intent intent) {
			if (app().getApplicationInfo().targetSdkVersion >= 21) {
				super.validateServiceIntent(intent);
			}
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void setUp() throws Exception {
		stack.clear();
		external.clear();
		requests.clear();
		service = null;
		// LoginManager keeps a static singleton, so clearing it gives each test in the same JVM a
		// fresh login state.
		java.lang.reflect.Field login = LoginManager.class.getDeclaredField("instance");
		login.setAccessible(true);
		login.set(null, null);
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeRouter");
		shadowOf(info).setBSSID("02:11:22:33:44:55");
		shadowOf(info).setMacAddress("02:00:00:aa:bb:cc");
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wm).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo holds IPv4 addresses as ints with the first octet in the lowest byte, so the
		// gateway matches the class comment and ipAddress matches the WifiInfo address above.
		dhcp.gateway = 0x0100007f;
		dhcp.ipAddress = 0x0200007f;
		shadowOf(wm).setDhcpInfo(dhcp);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi as the active network, so connectivity checks see the phone on the
		// router's Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Registers the provider under the "media" authority, so MediaStore queries made by the
		// app reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Closes the activities a test left open, as Android does when the app's task ends (call it @After). */
	public static void tearDown() {
		// Closes from the top down, the reverse of the order in which they were opened.
		for (int i = stack.size() - 1; i >= 0; i--) {
			stack.get(i).close();
		}
		stack.clear();
	}

	/** Copies the images of a folder into the phone's camera folder. */
	public static void addPhotos(File dir) throws Exception {
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		// Subfolders are skipped, and a file of the same name already in the camera folder is
		// replaced.
		for (File f : dir.listFiles()) {
			if (f.isFile()) {
				Files.copy(f.toPath(), new File(camera, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** The router's disk folder that the stand-ins serve (stubs/start). */
	public static File routerDisk() {
		// The ROUTER_DISK environment variable overrides the default folder.
		return new File(System.getenv().getOrDefault("ROUTER_DISK", "/tmp/routerphoto/disk"));
	}

	/** Writes a small JPEG (a solid colour) with the given modification time. */
	public static File writeJpeg(File file, int rgb, long modified) throws Exception {
		file.getParentFile().mkdirs();
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		javax.imageio.ImageIO.write(image, "jpg", file);
		// Set after writing, because writing the file would otherwise leave the current time as
		// its modification time.
		file.setLastModified(modified);
		return file;
	}

	/** Launches MainActivity as the launcher does. */
	public static void launch() {
		// A request code of -1 means not started for a result, so open records nothing in
		// requests.
		open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), MainActivity.class), -1);
	}

	/** Draws one frame of the top activity's window, as the display does; view animations advance only while drawn. */
	public static boolean drawFrame() {
		View decor = top().getWindow().getDecorView();
		// Skipped until the window is laid out, because a bitmap of zero width or height cannot be
		// created.
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			// Setting the window's drawing time to the looper clock lets animations that read it
			// advance as pump moves that clock.
			org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(decor, "mAttachInfo"),
					"mDrawingTime", android.os.SystemClock.uptimeMillis());
			decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
					android.graphics.Bitmap.Config.ARGB_8888)));
		}
		// Always true, so that it can lead an && chain inside a waitFor condition and draw on
		// every round.
		return true;
	}

	/** The first view of the tree, depth first, that the predicate accepts; null when none does. */
	public static View find(View v, java.util.function.Predicate<View> p) {
		if (p.test(v)) {
			return v;
		}
		// The ViewGroup test is repeated on each pass, so a leaf view ends the loop at once.
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View found = find(((android.view.ViewGroup) v).getChildAt(i), p);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper and the host's part until the condition holds; fails after timeoutMs. */
	public static void waitFor(BooleanSupplier condition, long timeoutMs) {
		// The timeout is wall-clock time, while each round moves the looper clock by 50 ms; the
		// condition is checked before the deadline, so one that already holds succeeds even with a
		// timeout of 0.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			pump();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; top activity: " + top());
			}
			try {
				// Gives other threads real time between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the top activity is of the given class and returns it. */
	public static <T extends Activity> T waitForActivity(Class<T> cls, long timeoutMs) {
		waitFor(() -> cls.isInstance(top()), timeoutMs);
		return cls.cast(top());
	}

	/** One round of the host: the main looper (50 ms of its clock), service starts, activity starts, finished activities. */
	public static void pump() {
		// Runs every main-looper message that becomes due within the next 50 ms of the paused
		// clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Intent started;
		while ((started = shadowOf(app()).getNextStartedService()) != null) {
			startService(started);
		}
		IntentForResult next;
		// Each start also drains any starts queued by the activity it just opened, until none is
		// left.
		while ((next = nextStartedActivity()) != null) {
			open(next.intent, next.requestCode);
		}
		// Walks from the top down, so removing index i never shifts an entry that is still to be
		// visited.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				c.pause().stop().destroy();
				// The result goes to whichever activity is now on top.
				IntentForResult request = requests.remove(c.get());
				if (request != null && top() != null) {
					shadowOf(top()).receiveResult(request.intent, shadowOf(c.get()).getResultCode(),
							shadowOf(c.get()).getResultIntent());
				}
				// True only when the finished activity was the top: with [A, B] and B finishing at
				// i = 1, the size drops to 1, so A is restarted and resumed.
				if (i == stack.size() && !stack.isEmpty()) {
					stack.get(i - 1).restart().resume().windowFocusChanged(true);
				}
			}
		}
	}

	private static IntentForResult nextStartedActivity() {
		if (top() != null) {
			// With an activity on top, its starts carry their request codes; otherwise the
			// application's starts are opened with -1, not for a result.
			return shadowOf(top()).getNextStartedActivityForResult();
		}
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : new IntentForResult(intent, -1);
	}

	private static void startService(Intent intent) {
		if (!SERVICE_ACTION.equals(intent.getAction())) {
			external.add(intent);
			return;
		}
		if (service == null) {
			// Built once; the binder from onBind is registered for the service's component, so
			// bindService calls receive it.
			service = Robolectric.buildService(PhotoSyncService.class, intent).create();
			shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), PhotoSyncService.class),
					service.get().onBind(intent));
		}
		// Every start delivers onStartCommand with this intent, always with flags 0 and start id
		// 1.
		service.withIntent(intent).startCommand(0, 1);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void open(Intent intent, int requestCode) {
		Class<?> cls = null;
		try {
			// An intent with no component, or whose class cannot be loaded, is treated as meant
			// for another app.
			cls = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// another app's activity
		}
		if (cls == null || !Activity.class.isAssignableFrom(cls)) {
			external.add(intent);
			return;
		}
		// Falls back to the standard mode when the package manager has no info for the activity.
		int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
		try {
			launchMode = app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
		} catch (Exception e) {
			// not declared: standard
		}
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			// singleTask or FLAG_ACTIVITY_CLEAR_TOP reuse any live instance of the class, and
			// singleTop reuses one only when it is the top; the activities above it are destroyed
			// and it receives onNewIntent.
			boolean reuse = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || clearTop
					|| (launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && i == stack.size() - 1);
			if (c.get().getClass() == cls && reuse && !c.get().isFinishing()) {
				while (stack.size() > i + 1) {
					stack.remove(stack.size() - 1).pause().stop().destroy();
				}
				c.newIntent(intent).restart().resume().windowFocusChanged(true);
				return;
			}
		}
		Activity from = top();
		if (from != null) {
			// The old top is paused before the new activity is created and stopped only after the
			// new one is set up, following Android's order.
			stack.get(stack.size() - 1).pause();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity((Class) cls, intent).setup();
		stack.add(c);
		if (requestCode >= 0) {
			requests.put(c.get(), new IntentForResult(intent, requestCode));
		}
		c.windowFocusChanged(true);
		// An activity that finished while the new one started is left for pump to destroy instead
		// of being stopped here.
		if (from != null && !from.isFinishing()) {
			stack.get(stack.size() - 2).stop();
		}
	}
}
