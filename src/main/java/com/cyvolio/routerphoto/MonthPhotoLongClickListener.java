/*
 * Long-press handler that does nothing and returns false, leaving the long press unconsumed.
 */
package com.cyvolio.routerphoto;

import android.view.View;

class MonthPhotoLongClickListener implements android.view.View.OnLongClickListener {

	final BrowseByMonthActivity activity;
	
	MonthPhotoLongClickListener(BrowseByMonthActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View view) {
		return false;
	}
}
