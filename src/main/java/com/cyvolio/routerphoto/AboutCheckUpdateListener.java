package com.cyvolio.routerphoto;

import android.view.View;

/**
 * Starts an update check on a new thread after changing the button text.
 */
class AboutCheckUpdateListener implements View.OnClickListener {

	final AboutActivity activity;

	AboutCheckUpdateListener(AboutActivity aboutactivity) {
		activity = aboutactivity;
	}

	public void onClick(View v) {
		activity.aboutButton.setText("正在检查更新...");
		UpdateCheckRunnable updatecheckrunnable = new UpdateCheckRunnable(
				activity);
		(new Thread(updatecheckrunnable)).start();
	}
}
