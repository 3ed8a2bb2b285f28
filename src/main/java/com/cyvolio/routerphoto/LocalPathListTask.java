package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Loads count local photos from the one at path on, off the UI thread.
 */
class LocalPathListTask extends AsyncTask<Void,Void,Void> {
	final LocalPhotoSource owner;
	private final Context context;
	private final String path;
	private final int count;
	private final com.cyvolio.routerphoto.PathListCallback callback;
	private ListResult result;
	LocalPathListTask(LocalPhotoSource owner, Context context, String path, int count, com.cyvolio.routerphoto.PathListCallback listener) {
		this.owner = owner;
		this.context = context;
		this.path = path;
		this.count = count;
		this.callback = listener;
	}
	@Override
	protected Void doInBackground(Void... params) {
		result = owner.getPathListSync(context, path, count);
		return null;
	}
	@Override
	protected void onPostExecute(Void aVoid) {

		if (callback != null) {
			// Passes on the startPos from the result, which the repository sets.
			callback.onListLoaded(result.images, result.errorInfo, result.startPos);
		}

	}
}
