package com.cyvolio.routerphoto;

/**
 * Clears the loading flag whatever the result is.
 */
class PreviewLoadListener implements DownloadCallback {
	
	PreviewLoadListener(PreviewActivity _activity) {
		this.activity = _activity;
	}
	
	public void onResult(String result) {
		this.activity.loading = false;
	}

	final PreviewActivity activity;
}
