/*
 * Launches the app and checks that MainActivity shows first and then gives way to BrowseActivity
 * as the only activity left, with the app's database created and Host.service set.
 */
package com.cyvolio.routerphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyvolio.routerphoto.common.CommonUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@After
	public void closeActivities() {
		Host.tearDown();
	}

	@Test
	public void launcherEndsOnTimelineWithDatabaseAndSyncService() throws Exception {
		Host.setUp();
		Host.launch();
		assertTrue(Host.top() instanceof MainActivity);
		Host.waitForActivity(BrowseActivity.class, 20000);
		// A stack of one means MainActivity has finished rather than staying underneath.
		assertEquals(1, Host.stack.size());
		assertTrue(CommonUtility.createDatabaseHelper(Host.app()).databaseExists());
		assertNotNull(Host.service);
	}
}
