/*
 * Action that only runs the inherited perform(), switching the activity to status 2.
 */
package com.cyvolio.routerphoto;

public class PhotoModeAction extends ShowModeAction {

	final BrowseActivityBase activity;

	public PhotoModeAction(BrowseActivityBase activity) {
		super(activity);
		this.activity = activity;
	}

	public void perform() {
		super.perform();
	}
}
