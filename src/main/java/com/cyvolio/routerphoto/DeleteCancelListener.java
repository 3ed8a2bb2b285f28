/*
 * Negative-button handler of the delete confirmation: it only dismisses the dialog, leaving the
 * selection untouched.
 */
package com.cyvolio.routerphoto;

import android.content.DialogInterface;

class DeleteCancelListener
	implements android.content.DialogInterface.OnClickListener
{

	final DeleteSelectedListener owner;

	DeleteCancelListener(DeleteSelectedListener owner)
	{
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
