/*
 * Handles a confirmed backup dialog by turning backup on through a service intent and then opening
 * BackupActivity.
 */
package com.cyvolio.routerphoto;

import android.content.DialogInterface;
import android.content.Intent;

class BackupConfirmListener implements
		DialogInterface.OnClickListener {
	final BrowseActivity browseActivity;

	BackupConfirmListener(BrowseActivity self) {
		browseActivity = self;
	}

	@Override  
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent prefsActivity = new Intent();
		// The service is found by its action string; nBackupEnable set to 1 is the only extra
		// passed to it.
		prefsActivity.setAction("com.cyvolio.routerphoto.service.PhotoSyncService");
		prefsActivity.putExtra("nBackupEnable", 1);
		browseActivity.startService(prefsActivity);
		Intent i = new Intent(browseActivity, 
				BackupActivity.class);
		browseActivity.startActivity(i);
	}
}
