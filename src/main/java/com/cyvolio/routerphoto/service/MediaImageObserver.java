/*
 * Watches the external image store and turns each burst of change notifications into a single
 * sync. The sync runs one second after the first change, on the observer's own Timer thread.
 */
package com.cyvolio.routerphoto.service;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import java.util.Timer;

public class MediaImageObserver extends ContentObserver {

	private Timer timer = new Timer();
	/**
	 * Volatile because MediaChangeTask resets it from the Timer thread.
	 */
	volatile boolean scheduled = false;
	private int delayMillis = 1000;
	Context context;

	public MediaImageObserver(Handler handler) {
		super(handler);
	}

	public MediaImageObserver(Handler handler, Context context) {
		super(handler);
		this.context = context;
	}

	@Override
	public void onChange(boolean selfChange) {

		// coalesce bursts of changes into one delayed sync
		if (!scheduled) {
			scheduled = true;
			timer.schedule(new MediaChangeTask(this), delayMillis);
		}
	}

}
