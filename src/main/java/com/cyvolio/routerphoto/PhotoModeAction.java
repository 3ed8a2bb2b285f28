package com.cyvolio.routerphoto;

/**
 * Same as ShowModeAction; it only calls super.
 */
public class PhotoModeAction extends ShowModeAction {

	final BrowseActivityBase activity;

	public PhotoModeAction(BrowseActivityBase browseactivitybase) {
		super(browseactivitybase);
		activity = browseactivitybase;
	}

	public void perform() {
		super.perform();
	}
}
