/*
 * Timer task that posts message 4099, which ServiceHandler answers by starting a backup when
 * enabled and idle.
 */
package com.cyvolio.routerphoto.service;

import java.util.TimerTask;

class BackupCheckTimerTask extends TimerTask {
	final PhotoSyncService service;

	BackupCheckTimerTask(PhotoSyncService service) {
		this.service = service;
	}

	@Override
	public void run() {
		this.service.handler.sendEmptyMessage(4099);
	}
}
