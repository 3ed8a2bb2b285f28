/*
 * Closes the month-browse activity on click, then sets the zoom transition, which must follow
 * finish() to apply to this exit.
 */
package com.cyvolio.routerphoto;

import android.view.View;

class BrowseByMonthCloseListener implements android.view.View.OnClickListener {

	final BrowseByMonthActivity activity;
	
	BrowseByMonthCloseListener(BrowseByMonthActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
		activity.overridePendingTransition(R.anim.zoom_big_enter,
				R.anim.zoom_big_exit);
	}
}
