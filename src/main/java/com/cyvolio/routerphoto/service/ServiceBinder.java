/*
 * Binder handed to bound clients. Each method forwards to the service, either reading the shared
 * upload queue counters and status map or delegating backup and enqueue calls.
 */
package com.cyvolio.routerphoto.service;

import android.os.Binder;

import com.cyvolio.routerphoto.BackupActivity;

import java.util.Collection;
import java.util.Map;

public class ServiceBinder extends Binder {
	final PhotoSyncService service;

	public ServiceBinder(PhotoSyncService service) {
		this.service = service;
	}

	public int getTotalNum() {
		return this.service.uploadQueue.getTotalCount();
	}

	public Boolean enqueue(Collection paths, String target) {
		return this.service.enqueue(paths, target);
	}

	public void setActivity(BackupActivity activity) {
		this.service.activity = activity;
	}

	public int getCompleteNum() {
		return this.service.uploadQueue.getDoneCount();
	}

	/**
	 * Returns the map UploadThread writes to, not a copy, so readers see later updates.
	 */
	public Map getStatusMap() {
		return this.service.statusMap;
	}

	public int getBackupStatus() {
		return this.service.getBackupStatus();
	}

	public void restartBackup() {
		this.service.restartBackup();
	}
}
