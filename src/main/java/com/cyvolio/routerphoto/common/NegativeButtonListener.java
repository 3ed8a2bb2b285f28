/*
 * Forwards a click on the negative button to the builder's DialogInterface listener, passing the
 * dialog and BUTTON_NEGATIVE; it is attached only when that listener is set.
 */
package com.cyvolio.routerphoto.common;

import android.content.DialogInterface;
import android.view.View;

class NegativeButtonListener implements android.view.View.OnClickListener  {
	final DialogBuilder builder;
	private final NormalDialog dialog;
	NegativeButtonListener(DialogBuilder builder,NormalDialog dialog)
	{
		this.builder=builder;
		this.dialog=dialog;
	}

	@Override
	public void onClick(View v) {
		
		builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
		
	}
}
