/*
 * Click handler that finishes the title bar's context, which must be an Activity, with the default
 * transition.
 */
package com.cyvolio.routerphoto.common;

import android.app.Activity;
import android.view.View;

class FinishActivityClickListener implements View.OnClickListener {

	TitleBar host;

	FinishActivityClickListener(TitleBar titleBar) {
		host = titleBar;
	}

	@Override
	public void onClick(View v) {
		((Activity) host.context).finish();
	}
}
