/*
 * Hands the bound service's binder to SelectPhotoListActivity by casting it to ServiceBinder,
 * which UploadClickListener uses to enqueue files; disconnection is only printed and serviceBinder
 * keeps its value.
 */
package com.cyvolio.routerphoto;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class SelectPhotoServiceConnection implements ServiceConnection {
	final SelectPhotoListActivity activity;
	
	SelectPhotoServiceConnection(SelectPhotoListActivity activity){
		this.activity=activity;
	}

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.serviceBinder = (com.cyvolio.routerphoto.service.ServiceBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        System.out.println("photoService disconnected");
    }
}
