/*
 * Flips the backup switch on the settings screen: it reads activity.switchOn, stores the opposite
 * state, and sends nBackupEnable 0 to turn off or 1 to turn on to the service matched by the
 * action string.
 */
package com.cyvolio.routerphoto;

import android.content.Intent;
import android.view.View;

class BackupToggleListener implements View.OnClickListener{
	final SettingActivity activity;
	
	BackupToggleListener(SettingActivity activity){
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
		Intent updateIntent=new Intent();
		updateIntent.setAction("com.cyvolio.routerphoto.service.PhotoSyncService");
		if(activity.switchOn){
			updateIntent.putExtra("nBackupEnable", 0);
			activity.setSwitchState(false);
			activity.startService(updateIntent);
		}else{
		    com.umeng.a.f.a(activity, "id_openbackup");
			updateIntent.putExtra("nBackupEnable", 1);
			activity.setSwitchState(true);
			activity.startService(updateIntent);
			
			// Only turning backup on also opens BackupActivity.
			Intent backupIntent=new Intent(activity,BackupActivity.class);
			activity.startActivity(backupIntent);
		}
	}
	
}
