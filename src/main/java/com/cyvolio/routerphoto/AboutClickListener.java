/*
 * Opens AboutActivity from the settings screen on each click, using an explicit intent started
 * from the held SettingActivity.
 */
package com.cyvolio.routerphoto;

import android.content.Intent;
import android.view.View;

class AboutClickListener implements View.OnClickListener {
	final SettingActivity activity;
	
	AboutClickListener(SettingActivity activity){
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
		Intent gotoIntent=new Intent(activity,AboutActivity.class);
		activity.startActivity(gotoIntent);
	}

}
