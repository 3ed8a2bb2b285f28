/*
 * Dialog button handler that only dismisses the dialog; the stored account activity plays no part
 * in the click.
 */
package com.cyvolio.routerphoto;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
	
	final MyAccountActivity activity;
	
	DismissListener(MyAccountActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
