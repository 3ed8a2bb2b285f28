/*
 * Dialog confirm handler that closes the dialog, logs the user out through the account manager and
 * then finishes the account screen.
 */
package com.cyvolio.routerphoto;

import android.content.DialogInterface;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
	
	final MyAccountActivity activity;
	
	LogoutConfirmListener(MyAccountActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.accountManager.logout();
		activity.finish();
	}
}
