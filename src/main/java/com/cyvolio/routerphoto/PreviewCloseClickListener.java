/*
 * Closes the preview activity when its view is clicked; the clicked view is not examined.
 */
package com.cyvolio.routerphoto;

import android.view.View;

class PreviewCloseClickListener implements android.view.View.OnClickListener {

	PreviewCloseClickListener(PreviewActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		this.activity.finish();
	}

	final PreviewActivity activity;
}
