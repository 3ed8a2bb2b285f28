/*
 * Entry screen: shows activity_main, starts the sync service through an implicit action intent,
 * runs DatabaseInitTask with no arguments and sets the SMB timeouts via SmbUtil. Pause and resume
 * also call the static methods of f.
 */
package com.cyvolio.routerphoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cyvolio.routerphoto.common.SmbUtil;

public class MainActivity extends Activity {

	@SuppressLint("HandlerLeak")
	Handler handler = new MainHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The intent carries only an action string, so which service starts depends on what the
		// manifest registers for it.
		Intent intent = new Intent();
		intent.setAction("com.cyvolio.routerphoto.service.PhotoSyncService");
		startService(intent);

		com.umeng.a.f.c(this);
		new DatabaseInitTask(this).execute(new String[0]);

		SmbUtil.setSmbTimeouts();
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.a.f.a(this);
	}

	public void onResume() {
		super.onResume();
		com.umeng.a.f.b(this);
	}

	public static class ActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
