/*
 * Negative-button handler for the clear-cache dialog; it only dismisses the dialog, and the stored
 * click listener goes unused.
 */
package com.cyvolio.routerphoto;

import android.content.DialogInterface;

class ClearCacheCancelListener implements DialogInterface.OnClickListener {
	final ClearCacheClickListener clickListener;

	ClearCacheCancelListener(ClearCacheClickListener clickListener){
		this.clickListener=clickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
	}


}
