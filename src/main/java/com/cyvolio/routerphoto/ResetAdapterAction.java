/*
 * Action that empties the photo list and then notifies it, so the view redraws with no items.
 */
package com.cyvolio.routerphoto;

public class ResetAdapterAction extends BrowseAction {

	final BrowseActivityBase activity;

	public ResetAdapterAction(BrowseActivityBase activity) {
		super(activity);
		this.activity = activity;
	}

	public void perform() {
		activity.photoListView.clearPhotos();
		activity.photoListView.notifyPhotosChanged();
	}
}
