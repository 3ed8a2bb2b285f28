/*
 * Timer task that sends message 2 to the activity's refresh handler, so the work runs on the
 * handler's thread.
 */
package com.cyvolio.routerphoto;

import java.util.TimerTask;

class HideProgressAfterErrorTask extends TimerTask {

	final BrowseActivityBase activity;

	HideProgressAfterErrorTask(BrowseActivityBase activity) {
		this.activity = activity;
	}

	public void run() {
		activity.refreshHandler.sendEmptyMessage(2);
	}
}
