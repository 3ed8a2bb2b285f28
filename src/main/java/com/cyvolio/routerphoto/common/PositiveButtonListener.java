package com.cyvolio.routerphoto.common;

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
		
		// -1 matches DialogInterface.BUTTON_POSITIVE.
		builder.positiveListener.onClick(dialog, -1);
		
	}
}
