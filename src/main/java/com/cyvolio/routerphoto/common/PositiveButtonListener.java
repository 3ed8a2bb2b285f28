/*
 * Forwards a click on the positive button to the builder's DialogInterface listener, passing the
 * dialog and BUTTON_POSITIVE; it is attached only when that listener is set.
 */
package com.cyvolio.routerphoto.common;

import android.content.DialogInterface;
import android.view.View;

class PositiveButtonListener implements android.view.View.OnClickListener  {
	final DialogBuilder builder;
	private final NormalDialog dialog;
	PositiveButtonListener(DialogBuilder builder,NormalDialog dialog)
	{
		this.builder=builder;
		this.dialog=dialog;
	}

	@Override
	public void onClick(View v) {
		
		builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		
	}
}
