/*
 * Runs one folder backup pass off the main thread. It passes along the generation it was started
 * with, so doBackup stops once a newer run bumps it.
 */
package com.cyvolio.routerphoto.service;

import java.util.ArrayList;

class BackupThread extends Thread {
	final PhotoSyncService service;
	
	private ArrayList files;
	private int generation;

	BackupThread(PhotoSyncService service, ArrayList files, int generation) {
		this.service = service;
		this.files = files;
		this.generation = generation;
	}

	@Override
	public void run() {
		service.doBackup(files, generation);
		service.logTagged("PhotoSyncService", "BackupThread 备份线程退出");
	}
}
