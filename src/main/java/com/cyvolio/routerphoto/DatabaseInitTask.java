/*
 * Background task that creates the app database when it does not exist yet, then schedules a
 * message on the main activity's handler one second later.
 */
package com.cyvolio.routerphoto;

import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.cyvolio.routerphoto.common.CommonUtility;
import com.cyvolio.routerphoto.common.DatabaseHelper;

public class DatabaseInitTask extends AsyncTask {

	final MainActivity activity;
	
	public DatabaseInitTask(MainActivity activity) {
		this.activity = activity;
	}
	
	protected Object initDatabase(String... params) {
		try {
			// If the helper cannot be built because the package is not found, the error is printed
			// and no message is sent.
			DatabaseHelper dbHelper = CommonUtility.createDatabaseHelper(activity.getApplicationContext());
			if ( !dbHelper.databaseExists() ) {
				// Opening a writable database creates it, and the helper is closed at once because
				// the handle is not kept.
				dbHelper.getWritableDatabase();
				dbHelper.close();
			}
            // The delayed message is sent whether or not the database already existed.
            activity.handler.sendEmptyMessageDelayed(0, 1000);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return initDatabase((String[])params);
	}
}
