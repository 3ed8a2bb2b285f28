package com.cyvolio.routerphoto;

import java.util.TimerTask;

/**
 * Timer task that posts message 1, which hides the progress bar, to the UI handler.
 */
class DelayedReloadTask extends TimerTask {

	final BrowseActivityBase activity;

	DelayedReloadTask(BrowseActivityBase browseactivitybase) {
		activity = browseactivitybase;
	}

	public void run() {
		activity.refreshHandler.sendEmptyMessage(1);
	}
}
