package com.cyvolio.routerphoto;

/**
 * Callback that loads the next page of photos.
 */
class BrowseRefreshCallback implements Callback {

	final BrowseActivityBase activity;

	BrowseRefreshCallback(BrowseActivityBase browseactivitybase) {
		activity = browseactivitybase;
	}

	public void onAction() {
		activity.loadMore();
	}
}
