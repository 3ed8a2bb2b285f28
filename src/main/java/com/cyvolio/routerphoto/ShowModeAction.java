/*
 * Base action whose perform() switches the activity to status 2; the shown subclasses call it
 * through super.
 */
package com.cyvolio.routerphoto;

public abstract class ShowModeAction extends BrowseAction {

	final BrowseActivityBase activity;

	public ShowModeAction(BrowseActivityBase activity) {
		super(activity);
		this.activity = activity;
	}

	public void perform() {
		activity.switchStatus(2);
	}
}
