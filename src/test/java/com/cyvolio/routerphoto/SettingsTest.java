/*
 * Drives the app end to end under Robolectric: each test starts it through Host, with a sticky
 * Wi-Fi broadcast saying the device is connected, then opens the settings screen from the browse
 * screen's title bar and clicks on from there. Progress is checked by polling with Host.waitFor,
 * and dialogs are matched by their message text. The router's LAN service on local port 43434 is
 * asked directly for its folder filter state. Some state outlives a test: the sign-in token, the
 * JVM-wide ProxySelector, the router's hidden-folder list and the two test folders. tearDown
 * resets all of it, and setUp runs tearDown first.
 */
package com.cyvolio.routerphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.routerphoto.common.LoginManager;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.channel.openauth.SignInActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Settings, About/update, feedback, login, my account and auto login, run from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@After
	public void closeActivities() {
		Host.tearDown();
	}

	/**
	 * Asks the router service for the hide flag of each folder, as entries like
	 * {"dir":"Camera","hide":0}.
	 */
	static final String FILTER_DIRS = "{\"version\":1.2, \"request\":\"GetFilterDirs\"}";
	/**
	 * Captured once at class load, so tearDown can put back the JVM-wide default after the update
	 * test routes HTTP through its own proxies.
	 */
	static final ProxySelector PROXIES = ProxySelector.getDefault();
	/**
	 * Created only by the account test so the router lists them as hideable. File.delete removes
	 * only empty directories, so a file left inside keeps a folder in place.
	 */
	final File[] folders = { new File(Host.routerDisk(), "Camera"), new File(Host.routerDisk(), "Screenshots") };

	@Before
	public void setUp() throws Exception {
		// Clears leftovers first, so every test starts with the default token, the saved proxy, no
		// hidden folders and no test folders, even if an earlier run never reached its @After.
		tearDown();
		Host.setUp();
		// The system's sticky Wi-Fi broadcast: connected (the app then finds the router on the LAN).
		Host.app().sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
	}

	@After
	public void tearDown() {
		// The login test sets "wrong-token" to make sign-in fail; every later test expects the
		// working token back.
		SignInActivity.token = "demo-access-token";
		ProxySelector.setDefault(PROXIES);
		// The router service keeps its filter list between tests, so folders hidden in one test
		// would otherwise stay hidden in the next.
		router("{\"request\":\"SetFilterDirs\", \"data\":[]}");
		for (File f : folders) {
			f.delete();
		}
	}

	@Test
	public void clearCacheAsksThenEmptiesTheCacheFolders() throws Exception {
		Files.write(new File(Host.app().getCacheDir(), "thumb.bin").toPath(), new byte[2048]);
		File ext = new File(Host.app().getExternalCacheDir(), "photos/a.bin");
		ext.getParentFile().mkdirs();
		Files.write(ext.toPath(), new byte[1024]);
		SettingActivity s = settings(start());
		// The two files total 2048 + 1024 = 3072 bytes, which the screen shows as "3.00" in
		// sizeText and "KB" in sizeType.
		assertEquals("3.00 KB", s.sizeText.getText() + " " + s.sizeType.getText());
		s.findViewById(R.id.clearBtn).performClick();
		Dialog ask = dialog("确定要清除本地的临时文件吗？");
		// Nothing is removed before the confirmation is accepted.
		assertTrue(ext.exists());
		ask.findViewById(R.id.positiveButton).performClick();
		Host.pump();
		assertFalse(ext.exists());
		// The internal cache directory must end up completely empty, not just the external photos
		// folder.
		assertEquals(0, Host.app().getCacheDir().list().length);
		assertEquals("缓存清理完成！", ShadowToast.getTextOfLatestToast());
		assertEquals("0 B", s.sizeText.getText() + " " + s.sizeType.getText());
	}

	@Test
	public void aboutChecksForUpdateAndInstallsIt() throws Exception {
		SettingActivity s = settings(start());
		s.findViewById(R.id.aboutBtn).performClick();
		AboutActivity about = Host.waitForActivity(AboutActivity.class, 5000);
		// The installed app reports version 1.0, which every update check below is compared
		// against.
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.appVersion_txt)).getText().toString());
		about.aboutButton.performClick();
		assertEquals("正在检查更新...", about.aboutButton.getText().toString());
		// The dialog's message names the newer version offered, and accepting it starts the
		// download.
		dialog("RouterPhoto 1.1").findViewById(R.id.positiveButton).performClick();
		// Host.external collects intents the app sends outside itself; the first one is the
		// installer request.
		Host.waitFor(() -> !Host.external.isEmpty(), 15000);
		Intent install = Host.external.get(0);
		File apk = new File(Environment.getExternalStorageDirectory(), "updata.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		// The saved file must equal the served APK byte for byte, so the whole download reached
		// the disk.
		assertArrayEquals(Files.readAllBytes(new File("stubs/RouterPhoto.apk").toPath()), Files.readAllBytes(apk.toPath()));

		// A server that does not answer (update.xml fetched through a closed port), then one serving version 1.0.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			ProxySelector.setDefault(proxy(closed.getLocalSocketAddress()));
		}
		about.aboutButton.performClick();
		Host.waitFor(() -> "获取服务器更新信息失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// After a failed check the button returns to its idle label, so the user can try again.
		assertEquals("检查更新", about.aboutButton.getText().toString());
		// Acts as an HTTP proxy. Through a proxy the request carries the full URL, but HttpServer
		// matches contexts on the path alone, so "/app/update.xml" still matches.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app/update.xml", x -> {
			byte[] b = "<info><version>1.0</version><url>http://gallery.example/app/RouterPhoto.apk</url></info>".getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		try {
			ProxySelector.setDefault(proxy(server.getAddress()));
			about.aboutButton.performClick();
			Host.waitFor(() -> "已是最新版本".contentEquals(about.aboutButton.getText()), 10000);
			// Version 1.0 equals the installed version, so the button reports up to date and stops
			// accepting clicks.
			assertFalse(about.aboutButton.isClickable());
		} finally {
			// Stopping with no delay frees the port at once, even if the assertions above failed.
			server.stop(0);
		}
	}

	@Test
	public void feedbackReachesTheFeedbackStandIn() throws Exception {
		SettingActivity s = settings(start());
		s.findViewById(R.id.feedbackBtn).performClick();
		Host.pump();
		assertNotNull(s.feedbackAgent);
		// Opening feedback must create the agent while the settings screen stays on top and is not
		// closing.
		assertTrue(Host.top() == s && !s.isFinishing());
	}

	@Test
	public void loginFromSettingsShowsNicknameAndRouter() throws Exception {
		SignInActivity.token = "wrong-token";
		SettingActivity s = settings(start());
		s.findViewById(R.id.loginBtn).performClick();
		Dialog error = dialog("登录失败，请重试！");
		// After a failed sign-in the loading popup is gone and the title still shows the
		// logged-out text.
		assertFalse(popupShowing(s));
		assertEquals("未登录", s.loginTitle.getText().toString());
		error.findViewById(R.id.positiveButton).performClick();

		SignInActivity.token = "demo-access-token";
		login(s);
		assertEquals("Demo", s.loginTitle.getText().toString());
		assertEquals(View.VISIBLE, s.deviceName.getVisibility());
		// The local router's name is shown with its surrounding quotes kept.
		assertEquals("\"HomeRouter\"", s.deviceName.getText().toString());
	}

	@Test
	public void myAccountSwitchesRouterHidesFolderAndLogsOut() throws Exception {
		for (File f : folders) {
			f.mkdirs();
		}
		SettingActivity s = login(settings(start()));
		s.findViewById(R.id.loginBtn).performClick();
		MyAccountActivity a = Host.waitForActivity(MyAccountActivity.class, 5000);
		assertEquals("Demo", a.loginTitleView.getText().toString());
		// The local router comes first, then the account's cloud device "MyRouter"; the row with a
		// tick marks the current router.
		assertEquals("[\"HomeRouter\", MyRouter]", Arrays.toString(a.deviceNames));
		assertTrue(ticked(a.deviceListView, 0) && !ticked(a.deviceListView, 1));
		a.deviceListView.getChildAt(1).performClick();
		Host.pump();
		assertTrue(!ticked(a.deviceListView, 0) && ticked(a.deviceListView, 1));
		assertEquals("MyRouter", LoginManager.getInstance().getDeviceName());
		// Picking the cloud device switches the app to remote mode.
		assertTrue(LoginManager.getInstance().isRemoteMode());

		Host.waitFor(() -> a.hiddenPathView.getVisibility() == View.VISIBLE, 10000);
		// The row is looked up by name because the test does not rely on the order of the folder
		// list.
		int shots = Arrays.asList(a.hiddenPathNames).indexOf("Screenshots");
		assertFalse(ticked(a.hiddenPathView, shots));
		a.hiddenPathView.getChildAt(shots).performClick();
		// The tick follows the router's answer, so the test first waits for the router to record
		// the change and only then for the row.
		Host.waitFor(() -> router(FILTER_DIRS).contains("{\"dir\":\"Screenshots\",\"hide\":1}"), 10000);
		assertTrue(router(FILTER_DIRS).contains("{\"dir\":\"Camera\",\"hide\":0}"));
		Host.waitFor(() -> ticked(a.hiddenPathView, shots), 5000);
		// a row the list recycles for another position shows that position and acts on it
		View recycled = a.deviceAdapter.getView(0, a.deviceAdapter.getView(1, null, a.deviceListView), a.deviceListView);
		assertEquals("\"HomeRouter\"", ((TextView) recycled.findViewById(R.id.title)).getText().toString());
		assertNull(((ImageView) recycled.findViewById(R.id.img)).getDrawable());
		int camera = Arrays.asList(a.hiddenPathNames).indexOf("Camera");
		// The same holds for folders: the hidden Screenshots row, reused for Camera, shows Camera
		// unticked. Clicking it must hide Camera while Screenshots stays hidden.
		recycled = a.hiddenPathAdapter.getView(camera, a.hiddenPathAdapter.getView(shots, null, a.hiddenPathView), a.hiddenPathView);
		assertEquals("Camera", ((TextView) recycled.findViewById(R.id.title)).getText().toString());
		assertNull(((ImageView) recycled.findViewById(R.id.img)).getDrawable());
		recycled.performClick();
		Host.waitFor(() -> router(FILTER_DIRS).contains("{\"dir\":\"Camera\",\"hide\":1}"), 10000);
		assertTrue(router(FILTER_DIRS).contains("{\"dir\":\"Screenshots\",\"hide\":1}"));

		a.logoutButton.performClick();
		dialog("退出登录后将无法进行远程访问，是否确定退出？").findViewById(R.id.positiveButton).performClick();
		// Logging out returns to the same SettingActivity instance, which resets its title and
		// hides the device name.
		assertTrue(Host.waitForActivity(SettingActivity.class, 5000) == s);
		assertEquals("未登录", s.loginTitle.getText().toString());
		assertEquals(View.INVISIBLE, s.deviceName.getVisibility());
	}

	@Test
	public void savedSignInLogsInAgainAtTheNextStart() throws Exception {
		login(settings(start()));
		// A second Host.setUp and launch act as the next start of the app; only the saved sign-in
		// can log it in again.
		Host.setUp();
		BrowseActivity b = start();
		Host.waitFor(() -> LoginManager.getInstance().loggedIn, 15000);
		assertEquals("Demo", settings(b).loginTitle.getText().toString());
	}

	/** Rules of the update check: versions compare token by token as numbers; an update.xml without a version offers nothing. */
	@Test
	public void updateCheckRules() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).get();
		// Tokens compare as numbers: 10 > 9 makes 1.10 newer, where a plain string comparison
		// would say the opposite.
		assertTrue(about.compareVersions("1.10", "1.9") > 0);
		// With equal leading tokens, the version that has an extra token is the newer one.
		assertTrue(about.compareVersions("1.0.1", "1.0") > 0);
		assertTrue(about.compareVersions("1.0", "1.0.1") < 0);
		ItemInfo info = UpdateXmlParser.parse(new ByteArrayInputStream(
				"<info><url>http://gallery.example/app/RouterPhoto.apk</url></info>".getBytes(StandardCharsets.UTF_8)));
		assertEquals("http://gallery.example/app/RouterPhoto.apk", info.getUrl());
		assertNull(info.getVersion());
		// A missing version counts as older than the installed one, so no update is offered.
		assertTrue(about.compareVersions(info.getVersion(), "1.0") < 0);
	}

	/** A login with no answer (network failure) also closes the "正在登录中" popup and shows the error dialog. */
	@Test
	public void loginWithoutAnswerClosesPopupAndShowsError() {
		// Only the activity is built here, without Host or any network, so the task below is the
		// only source of the result.
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		// Marks the settings screen as the screen that started the login, so the task reports its
		// failure there.
		LoginManager.getInstance().loginFrom = "setting";
		s.showLoading(true, "正在登录中 ...");
		// An empty reply is handled the same way a failed request would be.
		new SettingLoginTask(s).onPostExecute("");
		assertFalse(popupShowing(s));
		dialog("登录失败，请重试！");
	}

	static SettingActivity login(SettingActivity s) {
		s.findViewById(R.id.loginBtn).performClick();
		// Waits until the login has completed and the loading popup has closed, so callers can
		// read the screen at once.
		Host.waitFor(() -> LoginManager.getInstance().loggedIn && !popupShowing(s), 15000);
		return s;
	}

	static boolean ticked(ListView list, int row) {
		// getChildAt counts only rows that are laid out, so a row index matches a list position
		// only while the list is not scrolled.
		return ((ImageView) list.getChildAt(row).findViewById(R.id.img)).getDrawable() != null;
	}

	static boolean popupShowing(SettingActivity s) {
		try {
			// The field is read by reflection. A rename raises AssertionError instead of quietly
			// reporting that no popup is showing.
			java.lang.reflect.Field f = SettingActivity.class.getDeclaredField("loadingPopup");
			f.setAccessible(true);
			Object p = f.get(s);
			// A null field means no popup was ever created.
			return p != null && ((android.widget.PopupWindow) p).isShowing();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static BrowseActivity start() {
		Host.launch();
		// The launcher passes through other screens first, hence the long wait for the browse
		// screen.
		return Host.waitForActivity(BrowseActivity.class, 20000);
	}

	/** The title bar's settings button. */
	static SettingActivity settings(BrowseActivity browse) {
		// Finds the button by the simple class name of its click listener, so renaming
		// OpenSettingClickListener breaks every test that opens settings.
		Host.find(browse.getWindow().getDecorView(), v -> shadowOf(v).getOnClickListener() != null
				&& shadowOf(v).getOnClickListener().getClass().getSimpleName().equals("OpenSettingClickListener")).performClick();
		return Host.waitForActivity(SettingActivity.class, 5000);
	}


	/** Waits for the app's dialog with this message. */
	static Dialog dialog(String message) {
		// Only the newest dialog is checked, so a matching dialog hidden under a newer one is
		// never found.
		Host.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && message.equals(((TextView) d.findViewById(R.id.message)).getText().toString());
		}, 15000);
		return ShadowDialog.getLatestDialog();
	}

	static ProxySelector proxy(SocketAddress address) {
		return new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Every URI goes to the same HTTP proxy. connectFailed does nothing, so there is
				// no fallback to a direct connection.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, address));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		};
	}

	/** One request line to the router stand-in's LAN service; its reply line. */
	static String router(String request) {
		// Opens one connection per request to a fixed port. IOException becomes AssertionError, so
		// a lost connection fails the test even inside a waitFor condition.
		try (Socket s = new Socket("127.0.0.1", 43434)) {
			s.getOutputStream().write((request + "\n").getBytes(StandardCharsets.UTF_8));
			return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
