/*
 * Runs a LocalPhotoRepository sync on its own thread so the service's onCreate returns without
 * waiting for it.
 */
package com.cyvolio.routerphoto.service;

import com.cyvolio.routerphoto.common.LocalPhotoRepository;

class InitThread extends Thread {
	final PhotoSyncService service;

	InitThread(PhotoSyncService service) {
		this.service = service;
	}

	@Override
	public void run() {
		new LocalPhotoRepository(service.getApplicationContext()).sync();
	}
}
