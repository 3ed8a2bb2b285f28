/*
 * Runs on the thread that created it and turns the service's numeric messages into actions. These
 * are status updates for an attached activity, saving each uploaded file's backup record, and
 * starting the periodic backup.
 */
package com.cyvolio.routerphoto.service;

import android.os.Handler;
import android.os.Message;

import com.cyvolio.routerphoto.common.BackupPreferences;

class ServiceHandler extends Handler {
	final PhotoSyncService service;

	ServiceHandler(PhotoSyncService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 4096) { //get 0x1000 备份完成
			service.logTagged("PhotoSyncService", "备份完成");
			if (service.activity != null)
				service.activity.updateStatus(0);
		}else if(msg.what == 4097) { //get 0x1001 备份失败
			service.logTagged("PhotoSyncService", "备份失败");
			
			if (service.activity != null)
				service.activity.updateStatus(2);
		}else if(msg.what == 4098) { //get 0x1002 一个文件更新完成
			String strFolderPath = msg.getData().getString("FolderPath");
			String strFilePath = msg.getData().getString("FilePath");
			int nModifyTime = msg.getData().getInt("ModifyTime");
			service.logTagged("PhotoSyncService", "-----------一个文件更新完成 FolderPath：" + strFolderPath + 
				" nModifyTime:" + nModifyTime);
			
			// Records the folder, the file and its DATE_ADDED value; doBackup reads per-folder
			// times back through BackupPreferences.getLastModifyTimes and queries only newer
			// images.
			BackupPreferences.saveBackupRecord(service.getApplicationContext(), 
					strFolderPath, strFilePath, nModifyTime);	
			
			if (service.activity != null)
				service.activity.showThumbnail(strFilePath);
		}else if(msg.what == 4099) { //get 0x1003
			service.logTagged("PhotoSyncService", "msg.what == 0x1003 启动备份");
			//每两分钟触发一次，如果备份功能开着，并且没有备份才启动进行备份。
			if ((BackupPreferences.isRouterBackupEnabled(service.getApplicationContext()) == true) && 
					service.getBackupStatus() != 1) {
				// Bumping the generation before starting makes any older BackupThread stop at its
				// next check, while the new one waits on doBackup's lock.
				service.backupGeneration ++;
				service.startBackupThread();
			}
		}else if(msg.what == 4100) { //get 0x1004
			if (service.activity != null)
				service.activity.updateStatus(1);
		}
	}
}
