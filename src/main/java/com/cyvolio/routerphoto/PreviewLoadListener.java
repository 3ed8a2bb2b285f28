package com.cyvolio.routerphoto;

/**
 * Clears the in-progress flag whatever the result is.
 */
class PreviewLoadListener implements DownloadCallback {
	
	PreviewLoadListener(PreviewActivity activity) {
		this.activity = activity;
	}
	
	public void onResult(String result) {
		this.activity.operating = false;
	}

	final PreviewActivity activity;
}
