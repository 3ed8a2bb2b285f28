/*
 * Routes a click from any view to the preview activity's download action, without reading the
 * clicked view.
 */
package com.cyvolio.routerphoto;

import android.view.View;

/**
 * Downloads the current photo.
 */
class PreviewDownloadClickListener implements android.view.View.OnClickListener {

	PreviewDownloadClickListener(PreviewActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		this.activity.downloadByDefault();
	}
	final PreviewActivity activity;
}
