/*
 * Captures the query arguments at construction, then calls owner.getDayListSync on the background
 * thread and keeps the ListResult it returns. Afterwards it hands the images and status to the
 * callback on the UI thread.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Loads the phone's day list off the UI thread.
 */
class LocalDayListTask extends AsyncTask<Void,Void,Void> {
	final LocalPhotoSource owner;
	private final Context context;
	private final int start;
	private final int count;
	private final DayListCallback callback;
	private ListResult result;

	LocalDayListTask(LocalPhotoSource owner, Context context, int start, int count, DayListCallback listener) {
		this.owner = owner;
		this.context = context;
		this.start = start;
		this.count = count;
		this.callback = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		result = owner.getDayListSync(context, start, count);
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {

		// A null callback is allowed: the list is still loaded, just not delivered.
		if (callback != null) {
			callback.onListLoaded(result.images, result.errorInfo);
		}

	}
}
