/*
 * Browse action that only runs the inherited perform(), which switches the activity to status 2.
 */
package com.cyvolio.routerphoto;

public class BrowseFetchAction extends ShowModeAction {

	final BrowseActivityBase activity;

	public BrowseFetchAction(BrowseActivityBase activity) {
		super(activity);
		this.activity = activity;
	}

	public void perform() {
		super.perform();
	}
}
