package com.cyvolio.routerphoto;

import android.content.DialogInterface;

/**
 * Cancel button of the delete dialog; only closes it and leaves the selection unchanged.
 */
class DeleteCancelListener
	implements android.content.DialogInterface.OnClickListener
{

	final DeleteSelectedListener owner;

	DeleteCancelListener(DeleteSelectedListener deleteselectedlistener)
	{
		owner = deleteselectedlistener;
	}

	public void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.dismiss();
	}
}
