package com.cyvolio.routerphoto;

import android.view.View;

/**
 * Downloads the current photo.
 */
class PreviewDownloadClickListener implements android.view.View.OnClickListener {

	PreviewDownloadClickListener(PreviewActivity _activity) {
		this.activity = _activity;
	}

	public void onClick(View v) {
		this.activity.downloadByDefault();
	}
	final PreviewActivity activity;
}
