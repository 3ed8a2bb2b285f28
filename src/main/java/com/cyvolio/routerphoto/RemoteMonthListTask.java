/*
 * Runs owner.getMonthListSync on a background thread, keeping the ListResult, and then on the UI
 * thread passes the images and status to the callback. With a null callback the request still goes
 * out, but its result is dropped.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.AsyncTask;

class RemoteMonthListTask extends AsyncTask<Void,Void,Void> {
	final RemotePhotoSource owner;
	private final Context context;
	private final int start;
	private final int count;
	private final com.cyvolio.routerphoto.MonthListCallback callback;
	private ListResult result;
	RemoteMonthListTask(RemotePhotoSource owner, Context context, int start, int count, com.cyvolio.routerphoto.MonthListCallback listener) {
		this.owner = owner;
		this.context = context;
		this.start = start;
		this.count = count;
		this.callback = listener;
	}
	@Override
	protected Void doInBackground(Void... params) {
		result = owner.getMonthListSync(context, start, count);
		return null;
	}
	@Override
	protected void onPostExecute(Void aVoid) {

		if (callback != null) {
			callback.onListLoaded(result.images, result.errorInfo);
		}

	}
}
