/*
 * Handler for the main screen that, on any message whatever its content, starts the browse screen
 * and finishes the main one. DatabaseInitTask posts the delayed message that triggers it.
 */
package com.cyvolio.routerphoto;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {
	
	final MainActivity activity;
	
	MainHandler(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Intent intent = new Intent(activity, BrowseActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
