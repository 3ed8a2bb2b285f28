package com.cyvolio.routerphoto;

/**
 * Event listener that loads the previous page of photos.
 */
class BrowseReloadCallback implements EventListener {

	final BrowseActivityBase activity;

	BrowseReloadCallback(BrowseActivityBase browseactivitybase) {
		activity = browseactivitybase;
	}

	public void onEvent() {
		activity.loadPrevious();
	}
}
