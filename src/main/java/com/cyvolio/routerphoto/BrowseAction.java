/*
 * Base for browse actions: each holds its activity and implements perform().
 */
package com.cyvolio.routerphoto;

public abstract class BrowseAction {

	final BrowseActivityBase activity;
	
	public BrowseAction(BrowseActivityBase activity) {
		this.activity = activity;
	}

	public abstract void perform();
}
