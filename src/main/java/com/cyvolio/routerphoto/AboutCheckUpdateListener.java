/*
 * On click, shows a checking label on the about button and runs the update check on a new thread.
 */
package com.cyvolio.routerphoto;

import android.view.View;

class AboutCheckUpdateListener implements View.OnClickListener {

	final AboutActivity activity;

	AboutCheckUpdateListener(AboutActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.aboutButton.setText("正在检查更新...");
		new Thread(new UpdateCheckRunnable(activity)).start();
	}
}
