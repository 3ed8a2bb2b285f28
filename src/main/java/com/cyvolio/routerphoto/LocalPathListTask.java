package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Pages through the local photos under path starting at startPos, off the UI thread.
 */
class LocalPathListTask extends AsyncTask<Void,Void,Void> {
	final LocalPhotoSource owner;
	private final Context context;
	private final String path;
	private final int startPos;
	private final com.cyvolio.routerphoto.PathListCallback callback;
	private ListResult result;
	LocalPathListTask(LocalPhotoSource owner, Context context, String path, int startPos, com.cyvolio.routerphoto.PathListCallback listener) {
		this.owner = owner;
		this.context = context;
		this.path = path;
		this.startPos = startPos;
		this.callback = listener;
	}
	@Override
	protected Void doInBackground(Void... params) {
		result = owner.getPathListSync(context, path, startPos);
		return null;
	}
	@Override
	protected void onPostExecute(Void aVoid) {

		if (callback != null) {
			// Passes on the startPos from the result, not the one that was requested.
			callback.onListLoaded(result.images, result.errorInfo, result.startPos);
		}

	}
}
