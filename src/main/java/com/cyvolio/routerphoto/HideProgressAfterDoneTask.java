/*
 * Timer task that sends message 1 to the activity's refresh handler, so the work runs on the
 * handler's thread.
 */
package com.cyvolio.routerphoto;

import java.util.TimerTask;

class HideProgressAfterDoneTask extends TimerTask {

	final BrowseActivityBase activity;

	HideProgressAfterDoneTask(BrowseActivityBase activity) {
		this.activity = activity;
	}

	public void run() {
		activity.refreshHandler.sendEmptyMessage(1);
	}
}
