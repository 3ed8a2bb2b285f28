/*
 * Runs owner.getPathList in the background and, back on the UI thread, passes the images, status
 * and the reply's startPos to the callback. startPos stays 0 when the request or the reply parsing
 * fails before that field is read.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.AsyncTask;

class RemotePathListTask extends AsyncTask<Void,Void,Void> {
	final RemotePhotoSource owner;
	private final Context context;
	private final String path;
	private final int count;
	private final com.cyvolio.routerphoto.PathListCallback callback;
	private ListResult result;
	RemotePathListTask(RemotePhotoSource owner, Context context, String path, int count, com.cyvolio.routerphoto.PathListCallback listener) {
		this.owner = owner;
		this.context = context;
		this.path = path;
		this.count = count;
		this.callback = listener;
	}
	@Override
	protected Void doInBackground(Void... params) {
		result = owner.getPathList(context, path, count);
		return null;
	}
	@Override
	protected void onPostExecute(Void aVoid) {

		if (callback != null) {
			callback.onListLoaded(result.images, result.errorInfo, result.startPos);
		}

	}
}
