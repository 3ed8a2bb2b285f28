/*
 * Opens BackupActivity from the settings screen on each click, using an explicit intent started
 * from the held SettingActivity.
 */
package com.cyvolio.routerphoto;

import android.content.Intent;
import android.view.View;

class BackupClickListener implements View.OnClickListener {
	final SettingActivity activity;
	
	BackupClickListener(SettingActivity activity){
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
		Intent gotoIntent=new Intent(activity,BackupActivity.class);
		activity.startActivity(gotoIntent);
	}
}
