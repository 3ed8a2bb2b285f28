package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Loads a month list off the UI thread and hands the result to the callback on the UI thread.
 */
class LocalMonthListTask extends AsyncTask<Void,Void,Void> {
	final LocalPhotoSource owner;
	private final Context context;
	private final int year;
	private final int month;
	private final com.cyvolio.routerphoto.MonthListCallback callback;
	private ListResult result;
	LocalMonthListTask(LocalPhotoSource owner, Context context, int year, int month, com.cyvolio.routerphoto.MonthListCallback listener) {
		this.owner = owner;
		this.context = context;
		this.year = year;
		this.month = month;
		this.callback = listener;
	}
	@Override
	protected Void doInBackground(Void... params) {
		// Runs on a worker thread; result is set here before onPostExecute reads it.
		result = owner.getMonthListSync(context, year, month);
		return null;
	}
	@Override
	protected void onPostExecute(Void aVoid) {

		// A null listener means the result is simply dropped.
		if (callback != null) {
			callback.onListLoaded(result.images, result.errorInfo);
		}

	}
}
