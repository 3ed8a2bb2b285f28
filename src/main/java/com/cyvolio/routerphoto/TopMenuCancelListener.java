/*
 * Cancel handler of the top menu: it clears the adapter's selection, redraws the list, then leaves
 * select mode.
 */
package com.cyvolio.routerphoto;

import android.view.View;

class TopMenuCancelListener implements View.OnClickListener {

	final BrowseTopMenuView owner;

	TopMenuCancelListener(BrowseTopMenuView owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		BrowseActivity activity = (BrowseActivity) owner.context;
		PhotoListAdapter adapter = activity.photoListView
				.getRealAdapter();
		adapter.selectedPhotos.clear();
		activity.photoListView.notifyPhotosChanged();
		activity.setSelectMode(false);
	}
}
