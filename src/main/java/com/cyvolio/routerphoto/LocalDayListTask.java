package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Loads the day list for year and month off the UI thread.
 */
class LocalDayListTask extends AsyncTask<Void,Void,Void> {
	final LocalPhotoSource owner;
	private final Context context;
	private final int year;
	private final int month;
	private final DayListCallback callback;
	private ListResult result;

	LocalDayListTask(LocalPhotoSource owner, Context context, int year, int month, DayListCallback listener) {
		this.owner = owner;
		this.context = context;
		this.year = year;
		this.month = month;
		this.callback = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		result = owner.getDayListSync(context, year, month);
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {

		// The callback may be null; nothing is delivered in that case.
		if (callback != null) {
			callback.onListLoaded(result.images, result.errorInfo);
		}

	}
}
