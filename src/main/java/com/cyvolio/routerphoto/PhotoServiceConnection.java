/*
 * Callback for the photo service connection: connecting stores the binder and resumes upload
 * progress on the activity, while disconnecting only prints a line.
 */
package com.cyvolio.routerphoto;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cyvolio.routerphoto.service.ServiceBinder;

/**
 * Binds the photo service and stores its binder in the shared static syncClient.
 */
class PhotoServiceConnection implements ServiceConnection {

	final BrowseActivityBase activity;

	PhotoServiceConnection(BrowseActivityBase activity) {
		this.activity = activity;
	}

	public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		// Stored before resumeUploadProgress() runs, so that call already sees the new binder.
		BrowseActivityBase.syncClient = (ServiceBinder) ibinder;
		activity.resumeUploadProgress();
	}

	public void onServiceDisconnected(ComponentName componentname) {
		System.out.println("photoService disconnected");
	}
}
