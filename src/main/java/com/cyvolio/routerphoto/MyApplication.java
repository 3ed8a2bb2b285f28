/*
 * Publishes itself through a static getInstance once onCreate runs, which returns null before
 * that, and owns a single ImageCache built with 0.25.
 */
package com.cyvolio.routerphoto;

import android.app.Application;

public class MyApplication extends Application {
	private static MyApplication instance;
	private ImageCache imageCache = new ImageCache(0.25f);

	public static MyApplication getInstance() {
		return instance;
	}

	public ImageCache getImageCache() {
		return this.imageCache;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
