/*
 * Tapping a photo in the month view closes that view and opens the browse activity, with the
 * photo's path as getListByPath and the zoom transition.
 */
package com.cyvolio.routerphoto;

import android.view.View;

class MonthPhotoClickListener implements android.view.View.OnClickListener {

	final BrowseByMonthActivity activity;

	MonthPhotoClickListener(BrowseByMonthActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		PhotoInfo photoinfo = ((PhotoItemView) view).getPhotoInfo();
		// Items without photo info ignore the tap.
		if (photoinfo != null) {
			activity.finish();
			android.content.Intent intent = new android.content.Intent(
					activity, com.cyvolio.routerphoto.BrowseActivity.class);
			intent.putExtra("getListByPath", photoinfo.path);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.zoom_big_enter,
					R.anim.zoom_big_exit);
		}
	}
}
