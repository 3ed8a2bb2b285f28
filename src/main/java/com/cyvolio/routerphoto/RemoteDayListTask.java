/*
 * Runs owner.getDayList, a network request, on a background thread and stores its ListResult.
 * onPostExecute then passes the images and status to the callback on the UI thread, so the request
 * never blocks the UI.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.AsyncTask;

class RemoteDayListTask extends AsyncTask<Void,Void,Void> {
	final RemotePhotoSource owner;
	private final Context context;
	private final int start;
	private final int count;
	private final DayListCallback callback;
	private ListResult result;
	RemoteDayListTask(RemotePhotoSource owner, Context context, int start, int count, DayListCallback listener) {
		this.owner = owner;
		this.context = context;
		this.start = start;
		this.count = count;
		this.callback = listener;
	}
	@Override
	protected Void doInBackground(Void... params) {
		result = owner.getDayList(context, start, count);
		return null;
	}
	@Override
	protected void onPostExecute(Void aVoid) {

		if (callback != null) {
			callback.onListLoaded(result.images, result.errorInfo);
		}

	}
}
