package com.cyvolio.routerphoto;

/**
 * A browse command bound to an activity.
 */
public abstract class BrowseAction {

	final BrowseActivityBase activity;
	
	public BrowseAction(BrowseActivityBase browseactivitybase) {
		activity = browseactivitybase;
	}

	public abstract void perform();
}
