/*
 * Click handler that opens BrowseByMonthActivity with a zoom transition; CLEAR_TOP finishes
 * activities above an existing instance in the task instead of stacking another.
 */
package com.cyvolio.routerphoto.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cyvolio.routerphoto.BrowseByMonthActivity;
import com.cyvolio.routerphoto.R;

class BrowseByMonthClickListener implements View.OnClickListener {

	TitleBar host;

	BrowseByMonthClickListener(TitleBar titleBar) {
		host = titleBar;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(host.context, BrowseByMonthActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// host.context must be an Activity, or this cast throws ClassCastException.
		Activity activity = (Activity)(host.context);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

}
