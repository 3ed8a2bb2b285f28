/*
 * Dialog button handler that closes the dialog and then asks the owning about screen to start its
 * update download.
 */
package com.cyvolio.routerphoto;

import android.content.DialogInterface;

class AboutDismissListener implements DialogInterface.OnClickListener {
	
	final AboutActivity activity;
	
	AboutDismissListener(AboutActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.downloadUpdate();
	}

}
