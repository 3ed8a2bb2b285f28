/*
 * Handler for browse messages: what 1 and 2 hide the progress bar, 3 reloads the activity, and any
 * other code is ignored.
 */
package com.cyvolio.routerphoto;

import android.os.Handler;
import android.os.Message;

class BrowseHandler extends Handler {

	final BrowseActivityBase activity;

	BrowseHandler(BrowseActivityBase activity) {
		this.activity = activity;
	}

	public void handleMessage(Message message) {
		if (message.what == 1)
			activity.showProgressBar(false);
		else if (message.what == 2)
			activity.showProgressBar(false);
		else if (message.what == 3)
			activity.reload();
	}
}
