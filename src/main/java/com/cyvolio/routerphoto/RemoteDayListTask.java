package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Fetches the remote day list off the UI thread.
 */
class RemoteDayListTask extends AsyncTask<Void,Void,Void> {
	final RemotePhotoSource owner;
	private final Context context;
	private final int year;
	private final int month;
	private final DayListCallback callback;
	private ListResult result;
	RemoteDayListTask(RemotePhotoSource allPictures, Context context, int year, int month, DayListCallback listener) {
		this.owner = allPictures;
		this.context = context;
		this.year = year;
		this.month = month;
		this.callback = listener;
	}
	@Override
	protected Void doInBackground(Void... params) {
		result = owner.getDayList(context, year, month);
		return null;
	}
	@Override
	protected void onPostExecute(Void aVoid) {

		// A null callback drops the result; otherwise images may be null, so errorInfo has to be
		// checked.
		if (callback != null) {
			callback.onListLoaded(result.images, result.errorInfo);
		}

	}
}
