package com.cyvolio.routerphoto;

/**
 * Event listener that loads the previous page of photos.
 */
class BrowseLoadPreviousListener implements EventListener {

	final BrowseActivityBase activity;

	BrowseLoadPreviousListener(BrowseActivityBase browseactivitybase) {
		activity = browseactivitybase;
	}

	public void onEvent() {
		activity.loadPrevious();
	}
}
