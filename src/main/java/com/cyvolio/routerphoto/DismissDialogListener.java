/*
 * Dialog button handler that dismisses the dialog whatever button was pressed; the preview
 * activity passed in is kept in a field.
 */
package com.cyvolio.routerphoto;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

	DismissDialogListener(PreviewActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	final PreviewActivity activity;
}
