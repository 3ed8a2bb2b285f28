/*
 * Worker thread that downloads the APK at the about activity's update URL, showing progress in the
 * dialog, then asks the activity to install it. An exception in any step is sent to the activity's
 * handler as message code 3.
 */
package com.cyvolio.routerphoto;

import android.app.ProgressDialog;
import android.os.Message;

import java.io.File;

class FileSaveThread extends Thread {

	FileSaveThread(AboutActivity activity, ProgressDialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	public void run() {
		try {
			File file = ApkDownloader.downloadApk(activity.updateInfo.getUrl(), dialog);
			// Waits three seconds after the download finishes; the progress dialog stays up during
			// the pause.
			sleep(3000L);
			activity.installApk(file);
			dialog.dismiss();//结束掉进度条对话框
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 3;
			activity.handler.sendMessage(msg);
			e.printStackTrace();
		}
	}
	final AboutActivity activity;
	private final ProgressDialog dialog;
}
