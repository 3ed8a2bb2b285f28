package com.cyvolio.routerphoto;

import android.view.View;

/**
 * Shares the current photo.
 */
class PreviewPrevClickListener implements android.view.View.OnClickListener {
	
	PreviewPrevClickListener(PreviewActivity _activity) {
		this.activity = _activity;
	}
	
	public void onClick(View v) {
		this.activity.shareByDefault();
	}

	final PreviewActivity activity;
}
