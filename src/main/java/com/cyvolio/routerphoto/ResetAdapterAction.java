package com.cyvolio.routerphoto;

/**
 * Clears the photo list view, then redraws it.
 */
public class ResetAdapterAction extends BrowseAction {

	final BrowseActivityBase activity;

	public ResetAdapterAction(BrowseActivityBase browseactivitybase) {
		super(browseactivitybase);
		activity = browseactivitybase;
	}

	public void perform() {
		activity.photoListView.clearPhotos();
		activity.photoListView.notifyPhotosChanged();
	}
}
