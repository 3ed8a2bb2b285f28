/*
 * Starts the photo sync service by its action name when a broadcast arrives; with no nBackupEnable
 * extra, onStartCommand leaves every setting unchanged.
 */
package com.cyvolio.routerphoto.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("bootReceiver", "开机启动");
		Intent intentStartService = new Intent();
        intentStartService.setAction("com.cyvolio.routerphoto.service.PhotoSyncService");
        context.startService(intentStartService);
	}
}
