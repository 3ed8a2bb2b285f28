/*
 * Runs owner.getMonthListSync on a background thread and keeps the ListResult. Then, on the UI
 * thread, it passes the images and status to the callback. The result field is written in
 * doInBackground and read only in onPostExecute, which AsyncTask runs after it.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.AsyncTask;

class LocalMonthListTask extends AsyncTask<Void,Void,Void> {
	final LocalPhotoSource owner;
	private final Context context;
	private final int start;
	private final int count;
	private final com.cyvolio.routerphoto.MonthListCallback callback;
	private ListResult result;
	LocalMonthListTask(LocalPhotoSource owner, Context context, int start, int count, com.cyvolio.routerphoto.MonthListCallback listener) {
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
