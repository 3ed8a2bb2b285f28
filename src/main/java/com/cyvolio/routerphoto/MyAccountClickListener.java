/*
 * Click handler that asks the account screen to show its exit dialog, whichever view was clicked.
 */
package com.cyvolio.routerphoto;

import android.view.View;

class MyAccountClickListener implements View.OnClickListener {
	
	final MyAccountActivity activity;
	
	MyAccountClickListener(MyAccountActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.showExitDialog();
	}

}
