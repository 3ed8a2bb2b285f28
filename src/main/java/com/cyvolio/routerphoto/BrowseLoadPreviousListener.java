/*
 * Event listener that forwards each event to the browse activity's loadPrevious().
 */
package com.cyvolio.routerphoto;

class BrowseLoadPreviousListener implements EventListener {

	final BrowseActivityBase activity;

	BrowseLoadPreviousListener(BrowseActivityBase activity) {
		this.activity = activity;
	}

	public void onEvent() {
		activity.loadPrevious();
	}
}
