/*
 * Tests the data layer without the browse screens: the PhotoSource that
 * NetworkUtil.createConnector picks for each LoginManager state, SMB upload and delete, relay and
 * SMB downloads, the local SQLite photo cache and TaskQueue. Tests build photos on the phone
 * storage or the router disk and call the asynchronous fetch methods through Reply helpers, which
 * block until the callback has set a state. setUp empties the router disk and sets the SMB
 * timeouts before each test. LoginManager is a singleton, so each test sets the mode it needs
 * (setBrowsingPhone, lan, cloudLogin) before asking for a connector.
 */
package com.cyvolio.routerphoto;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.cyvolio.routerphoto.common.CancelChecker;
import com.cyvolio.routerphoto.common.CommonUtility;
import com.cyvolio.routerphoto.common.LocalPhotoRepository;
import com.cyvolio.routerphoto.common.LoginListener;
import com.cyvolio.routerphoto.common.LoginManager;
import com.cyvolio.routerphoto.common.SmbUtil;
import com.cyvolio.routerphoto.common.TaskQueue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data layer (photo sources, SMB, relay, login state, upload queue) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	LoginManager lm;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		SmbUtil.setSmbTimeouts();
		lm = LoginManager.getInstance();
		try (Stream<java.nio.file.Path> all = Files.walk(Host.routerDisk().toPath())) {
			// Reverse order puts children before their parents, so directories are empty by the
			// time they are deleted; the router disk directory itself is kept.
			all.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).filter(f -> !f.equals(Host.routerDisk())).forEach(File::delete);
		}
	}

	/** What a list callback was handed. */
	static class Reply {
		ArrayList images;
		RequestState state;
		/**
		 * -1 unless the callback supplies a start position, which only fetchPathList does.
		 */
		int startPos = -1;

		Reply set(ArrayList images, RequestState state, int startPos) {
			this.images = images;
			this.startPos = startPos;
			this.state = state;
			return this;
		}

		Reply await() {
			// state is the completion signal, since images can be null on an error reply.
			Host.waitFor(() -> state != null, 20000);
			return this;
		}

		List<String> paths() {
			List<String> p = new ArrayList<>();
			for (Object o : images) p.add(((PhotoInfo) o).path);
			return p;
		}

		PhotoInfo get(int i) {
			return (PhotoInfo) images.get(i);
		}
	}

	static Reply days(PhotoSource api, int start, int count) {
		Reply r = new Reply();
		// Day and month callbacks carry no start position, so -1 is recorded.
		api.fetchDayList(Host.app(), start, count, (images, state) -> r.set(images, state, -1));
		return r.await();
	}

	static Reply months(PhotoSource api, int start, int count) {
		Reply r = new Reply();
		api.fetchMonthList(Host.app(), start, count, (images, state) -> r.set(images, state, -1));
		return r.await();
	}

	static Reply from(PhotoSource api, String path, int count) {
		Reply r = new Reply();
		// The path callback's third argument is the index of the requested photo within the
		// returned list.
		api.fetchPathList(Host.app(), path, count, r::set);
		return r.await();
	}

	static File camera() {
		return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
	}

	static long at(String day) {
		// Noon in the system time zone, so the day never shifts when it is formatted back.
		return LocalDateTime.parse(day + "T12:00:00").atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** Three photos: two in March 2023, one in January; returns their paths, newest first. */
	static List<String> phonePhotos() throws Exception {
		return asList(Host.writeJpeg(new File(camera(), "a.jpg"), 0xff0000, at("2023-03-20")).getPath(),
				Host.writeJpeg(new File(camera(), "b.jpg"), 0x00ff00, at("2023-03-10")).getPath(),
				Host.writeJpeg(new File(camera(), "c.jpg"), 0x0000ff, at("2023-01-15")).getPath());
	}

	/** The same three photos on the router's disk; returns their share paths, newest first. */
	static List<String> routerPhotos() throws Exception {
		File dir = new File(Host.routerDisk(), "DataTest");
		Host.writeJpeg(new File(dir, "a.jpg"), 0xff0000, at("2023-03-20"));
		Host.writeJpeg(new File(dir, "b.jpg"), 0x00ff00, at("2023-03-10"));
		Host.writeJpeg(new File(dir, "c.jpg"), 0x0000ff, at("2023-01-15"));
		return asList("/DataTest/a.jpg", "/DataTest/b.jpg", "/DataTest/c.jpg");
	}

	/** As the Wi-Fi CONNECTED broadcast does: the router is looked for and, once found, selected. */
	PhotoSource lan() {
		// Browsing the router rather than the phone, the device search then finds it on the LAN
		// and LAN mode is set.
		lm.setBrowsingPhone(false);
		lm.loadDevicesAsync();
		Host.waitFor(lm::isLanMode, 20000);
		return NetworkUtil.getInstance().createConnector();
	}

	/** The sign-in result as BrowseActivityBase.onActivityResult takes it, then LoginTask's post and parse. */
	void cloudLogin(String accessToken) {
		Bundle extras = new Bundle();
		extras.putString("access_token", accessToken);
		extras.putString("mac_key", "demo-mac-key");
		// The bundle mirrors the sign-in activity's result; parseAuthResult must accept it before
		// the login step runs.
		assertTrue(lm.parseAuthResult(extras, Activity.RESULT_OK));
		// loginInBackground runs the post here on the test thread, and parseLoginResult applies
		// its reply to LoginManager.
		lm.parseLoginResult(new LoginTask(null).loginInBackground(null));
	}

	static SQLiteDatabase cache() throws Exception {
		return CommonUtility.createDatabaseHelper(Host.app()).getWritableDatabase();
	}

	/** Cancels at the third poll, i.e. after some chunks were written. */
	static CancelChecker cancelMidway() {
		int[] polls = { 0 };
		// A one-element array lets the lambda keep a count: polls 1 and 2 return false, poll 3 and
		// later return true.
		return () -> ++polls[0] > 2;
	}

	@Test
	public void phonePhotosByDayByMonthAndFromAPhoto() throws Exception {
		List<String> p = phonePhotos();
		// The cache has to be synced first, because the phone source reads from it.
		new LocalPhotoRepository(Host.app()).sync(); // as the service's InitThread does
		PhotoSource api = NetworkUtil.getInstance().createConnector();
		assertTrue(api instanceof LocalPhotoSource);
		Reply day = days(api, 0, 10);
		assertEquals(p, day.paths());
		assertEquals("2023年03月20日 12:00:00", day.get(0).date);
		Reply month = months(api, 0, 10);
		assertEquals(asList("2023年03月", "2023年03月", "2023年01月"), asList(month.get(0).getDateText(TimeScale.MONTH),
				month.get(1).getDateText(TimeScale.MONTH), month.get(2).getDateText(TimeScale.MONTH)));
		// Start and count are in month groups, not photos: the two March photos form group 0, so
		// start 1 and count 1 return only c.jpg.
		assertEquals(p.subList(2, 3), months(api, 1, 1).paths());
		Reply fromB = from(api, p.get(1), 10);
		assertEquals(p.subList(1, 3), fromB.paths());
		// Starting at b.jpg returns b and c, with startPos 1 being b's index among all three
		// photos.
		assertEquals(1, fromB.startPos);
		try (SQLiteDatabase db = cache(); Cursor c = db.rawQuery("SELECT _id, datetaken FROM imageinfo ORDER BY datetaken DESC", null)) {
			assertEquals(3, c.getCount());
			c.moveToFirst();
			// A phone PhotoInfo's viewType equals the cache row's _id, so the newest item matches
			// the newest row.
			assertEquals(day.get(0).viewType, c.getInt(0));
			assertEquals(at("2023-03-20"), c.getLong(1));
		}
	}

	@Test
	public void routerPhotosOverLanByDayByMonthAndFromAPath() throws Exception {
		List<String> p = routerPhotos();
		PhotoSource api = lan();
		assertTrue(api instanceof RemotePhotoSource);
		// Clearing the LAN device id shows that a list reply fills it again.
		lm.setLanDeviceId(""); // the list replies carry the router's id too
		Reply day = days(api, 0, 10);
		assertEquals(p, day.paths());
		// Router dates come in a dashed format, unlike the phone's.
		assertEquals("2023-03-20 12:00:00", day.get(0).date);
		assertEquals("router-0001", lm.getLanDeviceId());
		Reply month = months(api, 0, 10);
		// The router's month list returns all three photos, and start 1 with count 1 again gives
		// only the January photo.
		assertEquals(p, month.paths());
		assertEquals("2023年01月", month.get(2).getDateText(TimeScale.MONTH));
		assertEquals(p.subList(2, 3), months(api, 1, 1).paths());
		Reply fromB = from(api, p.get(1), 10);
		assertEquals(p.subList(1, 3), fromB.paths());
		assertEquals(1, fromB.startPos);
	}

	@Test
	public void routerPhotosThroughTheCloudAndItsErrorReply() throws Exception {
		List<String> p = routerPhotos();
		cloudLogin("demo-access-token");
		lm.setBrowsingPhone(false);
		PhotoSource api = NetworkUtil.getInstance().createConnector();
		assertTrue(api instanceof PhoneConnector);
		Reply day = days(api, 0, 10);
		assertEquals(p, day.paths());
		// Through the relay, fileName holds the thumbnail address with the .thumbs path
		// percent-encoded.
		assertEquals("https://gallery.example/router/thumb?path=%2F.thumbs%2FDataTest%2Fa.jpg", day.get(0).fileName);
		assertEquals(p.subList(2, 3), months(api, 1, 1).paths());
		Reply fromB = from(api, p.get(1), 10);
		assertEquals(p.subList(1, 3), fromB.paths());
		assertEquals(1, fromB.startPos);
		Reply gone = from(api, "/DataTest/gone.jpg", 10);
		// A missing photo yields an error state with the relay's status, message and error code,
		// and no image list.
		assertEquals(8, gone.state.getStatus());
		assertEquals("no such photo", gone.state.getMessage());
		assertEquals(-10003, gone.state.getErrorCode());
		assertNull(gone.images);
	}

	@Test
	public void routerPhotoDownloadedOverSmbAndRelayAndCancelled() throws Exception {
		String a = routerPhotos().get(0);
		byte[] photo = Files.readAllBytes(new File(Host.routerDisk(), a).toPath());
		byte[] bigBytes = new byte[256 * 1024];
		// 256 KiB of seeded random bytes give a file long enough to be read in several chunks, so
		// cancelMidway stops it partway; seed 1 makes the bytes the same on every run.
		new Random(1).nextBytes(bigBytes);
		Files.write(new File(Host.routerDisk(), "DataTest/big.bin").toPath(), bigBytes);
		File dir = new File(Host.app().getCacheDir(), "dl");
		dir.mkdirs();
		cloudLogin("demo-access-token");
		lm.setBrowsingPhone(false);
		PhotoSource relay = NetworkUtil.getInstance().createConnector();
		assertTrue(relay.downloadPhoto(a, dir + "/relay.jpg", Host.app(), null));
		assertArrayEquals(photo, Files.readAllBytes(new File(dir, "relay.jpg").toPath()));
		// a name with a space, "&" and "#" reaches the relay whole
		Files.copy(new File(Host.routerDisk(), a).toPath(), new File(Host.routerDisk(), "DataTest/x & y#1.jpg").toPath());
		assertTrue(relay.downloadPhoto("/DataTest/x & y#1.jpg", dir + "/relay2.jpg", Host.app(), null));
		assertArrayEquals(photo, Files.readAllBytes(new File(dir, "relay2.jpg").toPath()));
		// A cancelled download returns false; the listing at the end shows it left neither the
		// target file nor a .tmp file.
		assertFalse(relay.downloadPhoto("/DataTest/big.bin", dir + "/relay.bin", Host.app(), cancelMidway()));
		PhotoSource smb = lan();
		assertTrue(smb.downloadPhoto(a, dir + "/one.jpg", Host.app(), null));
		assertArrayEquals(photo, Files.readAllBytes(new File(dir, "one.jpg").toPath()));
		// downloadPhotoToDir keeps the source name, so the copy lands as a.jpg in the directory.
		assertTrue(smb.downloadPhotoToDir(a, dir + "/", Host.app(), null));
		assertArrayEquals(photo, Files.readAllBytes(new File(dir, "a.jpg").toPath()));
		assertFalse(smb.downloadPhoto("/DataTest/big.bin", dir + "/smb.bin", Host.app(), cancelMidway()));
		assertEquals(asList("a.jpg", "one.jpg", "relay.jpg", "relay2.jpg"), asList(dir.list()).stream().sorted().toList()); // no .bin, no .tmp
	}

	@Test
	public void photoUploadedIntoNewShareFolderAndDeletedFromRouter() throws Exception {
		File src = Host.writeJpeg(new File(camera(), "up.jpg"), 0x808080, at("2023-05-01"));
		String target = BrowseActivity.buildSmbPath(src.getPath(), Host.app());
		// indexOf finds the slash before XiaoMi, and adding 7 (the length of "/XiaoMi") lands on
		// the slash after it, so folder keeps its leading slash.
		String folder = target.substring(target.indexOf("/XiaoMi/") + 7);
		assertTrue(folder.startsWith("/图片/手机相册（") && folder.endsWith("）/Camera"));
		// The upload creates the new share folder, and the copy on the router disk is byte for
		// byte the source.
		assertTrue(SmbUtil.uploadFile(target, src.getPath(), false));
		File onRouter = new File(Host.routerDisk(), folder + "/up.jpg");
		assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(onRouter.toPath()));
		lm.setBrowsingPhone(false);
		PhotoInfo pi = new PhotoInfoRouter();
		pi.path = folder + "/up.jpg";
		// The thumbnail path mirrors the photo's path under /.thumbs, as in the list replies.
		pi.thumbPath = "/.thumbs" + pi.path;
		assertTrue(BrowseActivity.deletePhoto(Host.app(), pi));
		assertFalse(onRouter.exists());
	}

	@Test
	public void loginStateAndTheSourceCreateConnectorPicks() throws Exception {
		List<String> told = new ArrayList<>();
		lm.addListener(new LoginListener() {
			public void onLogin(boolean ok, String from) {
				told.add("login " + ok);
			}

			public void onLogout(boolean lanDeviceListed) {
			}

			public void onDeviceSwitched() {
				told.add("switched");
			}
		});
		// An unknown token fails the login and leaves the nickname empty; the listener records
		// this as "login false".
		cloudLogin("unknown-token");
		assertFalse(lm.loggedIn);
		assertEquals("", lm.getNickname());
		cloudLogin("demo-access-token");
		assertTrue(lm.loggedIn);
		assertEquals("Demo", lm.getNickname());
		assertEquals(asList("router-0001"), asList(lm.getDeviceIds()));
		assertEquals(asList("MyRouter"), asList(lm.getDeviceNames()));
		// Signed in but browsing the phone, the connector is still the local source; after
		// setBrowsingPhone(false) it goes through the cloud.
		assertTrue(NetworkUtil.getInstance().createConnector() instanceof LocalPhotoSource);
		lm.setBrowsingPhone(false);
		assertTrue(NetworkUtil.getInstance().createConnector() instanceof PhoneConnector);
		assertTrue(lan() instanceof RemotePhotoSource);
		// Once the router is found on the LAN, its Wi-Fi SSID is listed before the cloud device
		// name.
		assertEquals(asList(NetworkUtil.getWifiSsid(Host.app()), "MyRouter"), asList(lm.getDeviceNames()));
		lm.unlistLanDevice();
		// unlistLanDevice drops the LAN entry, so the connector falls back to the cloud.
		assertTrue(NetworkUtil.getInstance().createConnector() instanceof PhoneConnector);
		// onLogout records nothing, so the list holds only the two logins and the one device
		// switch, in that order.
		assertEquals(asList("login false", "login true", "switched"), told);
	}

	@Test
	public void relayAuthFailureClearsTheImageToken() throws Exception {
		String a = routerPhotos().get(0);
		cloudLogin("demo-access-token");
		lm.setBrowsingPhone(false);
		PhotoSource api = NetworkUtil.getInstance().createConnector();
		String dir = Host.app().getCacheDir().getPath();
		lm.setImageToken("expired-image-token");
		assertFalse(api.downloadPhoto(a, dir + "/a.jpg", Host.app(), null));
		// A relay download rejected with the expired image token fails and clears the token; the
		// same holds for downloadPhotoToDir.
		assertEquals("", lm.getImageToken());
		lm.setImageToken("expired-image-token");
		assertFalse(api.downloadPhotoToDir(a, dir, Host.app(), null));
		assertEquals("", lm.getImageToken());
		// After the token was cleared, the next download succeeds.
		assertTrue(api.downloadPhoto(a, dir + "/a.jpg", Host.app(), null));
	}

	@Test
	public void photoCacheKeepsMonthIdsApartAndGeoFillKeepsOtherColumns() throws Exception {
		phonePhotos();
		new LocalPhotoRepository(Host.app()).sync();
		try (SQLiteDatabase db = cache()) {
			// Setting each row's city to "city" followed by its own _id lets the next check tell
			// whether a month item carries its own row's columns.
			db.execSQL("UPDATE imageinfo SET city='city'||_id");
		}
		Reply month = months(NetworkUtil.getInstance().createConnector(), 0, 10);
		for (Object o : month.images) {
			// Each month item's extra must be the city of the row whose _id is its viewType, not a
			// neighbouring row's.
			assertEquals("city" + ((PhotoInfo) o).viewType, ((PhotoInfo) o).extra);
		}
		int id = month.get(0).viewType;
		try (SQLiteDatabase db = cache()) {
			db.execSQL("UPDATE imageinfo SET latitude=39.9,longitude=116.4,thumb_path='t.jpg' WHERE _id=?", new Object[] { id });
		}
		// fillGeoInfo fills the city from the row's coordinates, and the checks below show it
		// leaves the other columns of that row unchanged.
		new LocalPhotoRepository(Host.app()).fillGeoInfo();
		try (SQLiteDatabase db = cache(); Cursor c = db.rawQuery("SELECT city,thumb_path,datetaken,date_modified FROM imageinfo WHERE _id=" + id, null)) {
			c.moveToFirst();
			assertEquals("北京市", c.getString(0));
			assertEquals("t.jpg", c.getString(1));
			assertEquals(at("2023-03-20"), c.getLong(2));
			// date_modified is kept in seconds, i.e. the taken time in milliseconds divided by
			// 1000.
			assertEquals(at("2023-03-20") / 1000, c.getLong(3));
		}
	}

	/** The sync adds a photo missing from the cache and drops the row of one gone from the phone, also at the lowest id (the lists' end). */
	@Test
	public void photoCacheSyncRepairsTheLowestId() throws Exception {
		phonePhotos();
		LocalPhotoRepository repository = new LocalPhotoRepository(Host.app());
		repository.sync();
		List<Long> ids = cachedIds();
		// Ids are read in descending order, so the last one is the lowest.
		long lowest = ids.get(ids.size() - 1);
		try (SQLiteDatabase db = cache()) {
			db.execSQL("DELETE FROM imageinfo WHERE _id=?", new Object[] { lowest });
		}
		repository.sync();
		// A sync restores a row missing from the cache under its original id.
		assertEquals(ids, cachedIds());
		try (Cursor c = Host.app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_data" },
				"_id=?", new String[] { String.valueOf(lowest) }, null)) {
			// Deleting the photo file behind the lowest media id makes the next sync drop its row,
			// leaving the two higher ids.
			assertTrue(c.moveToFirst() && new File(c.getString(0)).delete());
		}
		repository.sync();
		assertEquals(ids.subList(0, 2), cachedIds());
	}

	static List<Long> cachedIds() throws Exception {
		List<Long> ids = new ArrayList<>();
		try (SQLiteDatabase db = cache(); Cursor c = db.rawQuery("SELECT _id FROM imageinfo ORDER BY _id DESC", null)) {
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
			}
		}
		return ids;
	}

	@Test
	public void uploadQueueTakeBlocksAndClearResetsTheCounts() throws Exception {
		TaskQueue q = new TaskQueue();
		Map[] taken = new Map[1];
		// take blocks while the queue is empty, so the thread must still be alive after 300 ms.
		Thread upload = new Thread(() -> taken[0] = q.take());
		upload.start();
		upload.join(300);
		assertTrue(upload.isAlive());
		q.addTasks(asList("/sdcard/a.jpg", "/sdcard/b.jpg"), "smb://127.0.0.1/XiaoMi/x");
		// addTasks wakes the blocked take, which returns the first task, a map whose "src" is the
		// first source path.
		upload.join(5000);
		assertEquals("/sdcard/a.jpg", taken[0].get("src"));
		q.incrementDoneCount();
		// clear empties the tasks and resets both counts, so the next batch counts from zero:
		// total 1, done 0.
		q.clear(); // after a final failure (UploadThread)
		q.addTasks(asList("/sdcard/c.jpg"), "smb://127.0.0.1/XiaoMi/x");
		assertEquals(1, q.tasks.size());
		assertEquals(1, q.getTotalCount());
		assertEquals(0, q.getDoneCount());
	}
}
