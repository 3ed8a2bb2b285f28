/*
 * Routes a click from any view to the preview activity's share action, without reading the clicked
 * view.
 */
package com.cyvolio.routerphoto;

import android.view.View;

/**
 * Shares the current photo.
 */
class PreviewShareClickListener implements android.view.View.OnClickListener {
	
	PreviewShareClickListener(PreviewActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		this.activity.shareByDefault();
	}

	final PreviewActivity activity;
}
