/*
 * Starts the preview activity's default delete flow on click; the clicked view is ignored.
 */
package com.cyvolio.routerphoto;

import android.view.View;

class PreviewDeleteClickListener implements android.view.View.OnClickListener {
	
	PreviewDeleteClickListener(PreviewActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		this.activity.deleteByDefault();
	}
	
	final PreviewActivity activity;
}
