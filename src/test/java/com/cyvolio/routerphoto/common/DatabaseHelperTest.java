/*
 * Opens the app's database through CommonUtility's helper and checks that the imageinfo table has
 * the listed columns and that the database file is named dbcache.
 */
package com.cyvolio.routerphoto.common;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	@Test
	public void createsImageInfoTableFromAsset() throws Exception {
		SQLiteDatabase db = CommonUtility.createDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		Cursor c = db.rawQuery("SELECT _id,date_modified,latitude,longitude,city,geo_info,thumb_path,datetaken FROM imageinfo", null);
		// The query names all eight columns and fails if any is missing, so it is the query itself
		// that checks the schema; the count only confirms it.
		assertEquals(8, c.getColumnCount());
		c.close();
		assertEquals("dbcache", db.getPath().substring(db.getPath().lastIndexOf('/') + 1));
	}
}
