package com.cyvolio.routerphoto;

/**
 * Same as ShowModeAction; it only calls super.
 */
public class BrowseFetchAction extends ShowModeAction {

	final BrowseActivityBase activity;

	public BrowseFetchAction(BrowseActivityBase browseactivitybase) {
		super(browseactivitybase);
		activity = browseactivitybase;
	}

	public void perform() {
		super.perform();
	}
}
