/*
 * Long-running service that backs up new gallery images to an SMB share on the network gateway and
 * also drains an upload queue that clients fill. onCreate builds the shared state, starts
 * UploadThread, the media observer, a repeating backup check and an initial repository sync.
 * Backups run on BackupThread through the synchronized doBackup. backupGeneration acts as the
 * cancel signal: once it is bumped, a running doBackup stops at its next check.
 */
package com.cyvolio.routerphoto.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.cyvolio.routerphoto.BackupActivity;
import com.cyvolio.routerphoto.NetworkUtil;
import com.cyvolio.routerphoto.common.BackupPreferences;
import com.cyvolio.routerphoto.common.CommonUtility;
import com.cyvolio.routerphoto.common.SmbUtil;
import com.cyvolio.routerphoto.common.TaskQueue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class PhotoSyncService extends Service {
	Intent statusIntent;
	private Intent resultIntent;
	private Thread uploadThread;
	private ServiceBinder binder = new ServiceBinder(this);
	/**
	 * Volatile because it is bumped by restartBackup, onStartCommand and the handler while
	 * BackupThread reads it inside its loops.
	 */
	volatile int backupGeneration = 0;
	/**
	 * 0 means idle or finished, 1 means running and 2 means failed; ServiceHandler skips the
	 * periodic backup while it is 1.
	 */
	private int backupStatus = 0;
	Handler handler = null;
	public BackupActivity activity = null;
	Map statusMap;
	String currentPhoto;
	TaskQueue uploadQueue;
	private MediaImageObserver mediaObserver;
	
	// returns 0 when done, 1 when superseded by a newer run, 2 on failure
	synchronized int doBackup(ArrayList folders, int nGeneration) {
		// Because the method is synchronized, a newer BackupThread waits here until the older call
		// returns; the older one sees the bumped generation and exits with 1.
		int item = 0;
		
		int nLastModifys[] = BackupPreferences.getLastModifyTimes(getApplicationContext(), folders);
		int nResult = 0;
		setBackupStatus(1);
		handler.sendEmptyMessage(4100);
		//先要从服务器request
		
		String strRouterId = BackupPreferences.requestDesPathFromServer(getApplicationContext());
		logTagged("PhotoSyncService", "DoBackupImpl StrDes:" + strRouterId);
		
		// An empty reply means the server request failed, so the run ends with status 2 before any
		// folder is touched.
		if((strRouterId == "") || (strRouterId.length() == 0))
		{
			setBackupStatus(2);
			handler.sendEmptyMessage(4097);
			return 2;//服务器访问失败
		}
		
		// Drops a single trailing newline from the reply so it can be used inside the folder name
		// below.
		if(strRouterId.charAt(strRouterId.length() -1) == '\n') //去掉最后的结束符号
		{
			strRouterId = strRouterId.substring(0, strRouterId.length() -1);
		}
		
        String strGateway  = NetworkUtil.getGatewayIp(getApplicationContext());
        int nSuccess = 0; 
   		for(item = 0; item < folders.size(); item++)
		{
   			// Checked before each folder and again before each file, so a stale run stops within
   			// one upload.
   			if (nGeneration != backupGeneration) {
   				nResult = 1;
				break;
   			}
        	logTagged("PhotoSyncService","DoBackupImpl item:" + item + " path:" + folders.get(item) +
        		" lastTime:" + nLastModifys[item]);
        	
			String strFolderPath = (String) folders.get(item);
			String strFolderName = CommonUtility.getFileName(strFolderPath);
			
			if(strFolderName == null)
				strFolderName = "default";
			
	        // Each local folder maps to a subfolder, named after the last part of its path, under
	        // a per-router album folder on the gateway's share.
	        String strUploadDir = "smb://" + strGateway + "/XiaoMi/图片/手机相册（" + strRouterId + "）/" + strFolderName; 
        	
	        // MediaStore images are filtered by this hash of the lowercased folder path.
	        int nBucketId = strFolderPath.toLowerCase().hashCode();
	        logTagged("PhotoSyncService","DoBackupImpl bucketId:" + nBucketId);
			
			String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED}; //图片文件的存储路径全称,图片文件添加时间
	        // Selects only the images in this bucket added after the folder's saved time, oldest
	        // first, so saved records move forward in order.
	        Cursor cursor = MediaStore.Images.Media.query(
	        		this.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
	        		projection, 
	        		MediaStore.Images.Media.BUCKET_ID + "=" + "'" + nBucketId + "'" + " AND " +
	        		MediaStore.Images.Media.DATE_ADDED + ">" + nLastModifys[item],  //大于上次备份的
	        		MediaStore.Images.Media.DATE_ADDED + " ASC"
	    	);
	         
	        logTagged("PhotoSyncService","DoBackupImpl cursor.getCount()" + cursor.getCount());
	         
	        if(cursor.getCount() > 0)
	        {
	        	cursor.moveToFirst();
	        	try{
	            do { 
	            	if (nGeneration != backupGeneration) {
	            		nResult = 1;
	            		break;
	            	}
	            	String strFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)); 
	            	int nModifyTime = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
            		logDebug("DoBackupImpl strFilePath:" + strFilePath + " lastModify:" + nModifyTime);
            		
            		logDebug("strUploadDir " + strUploadDir);
					boolean bRet = SmbUtil.uploadFile(strUploadDir, strFilePath, false);
					// Success is reported through message 4098, and ServiceHandler saves the
					// file's backup record on the handler's thread.
					if (bRet) { //成功
						Message msg = new Message();
						msg.what = 4098;
						
						Bundle bd = new Bundle();
						bd.putString("FolderPath", strFolderPath);
						bd.putString("FilePath", strFilePath);
						bd.putInt("ModifyTime", nModifyTime);
						msg.setData(bd);
						
						handler.sendMessage(msg);
						nSuccess += 1;
						if (nSuccess == 1) {
							//备份开始
							com.umeng.a.f.a(this, "id_backup");
						}
					} else { 
						// A failed upload of a file that no longer exists locally is skipped. If
						// the file still exists, the failure counts as a server error and the
						// whole run stops with 2.
						if(CommonUtility.fileExists(strFilePath)) //本地文件存在
						{
							nResult = 2;//服务器访问失败
							break;
						}
					}
					
					Thread.sleep(300);
				} while(cursor.moveToNext());
	            }catch (Exception e) {
	            	// ignore and go on with the next folder
	            }
	        }
	        
	        cursor.close();
	        // A failure skips all remaining folders; a superseded run (1) breaks at the next outer
	        // generation check instead.
	        if (nResult == 2)
	        	break;
		}
		  	
		// Only failure returns here; finished and superseded runs both fall through, post 4096 and
		// reset the status to 0.
		if(nResult == 2) {
			//备份失败
			handler.sendEmptyMessage(4097);
			setBackupStatus(2);
			return nResult;
		}
		//备份完成
		handler.sendEmptyMessage(4096);
		setBackupStatus(0);
		
		// Only a full run broadcasts the queue counts; refreshOnly is true here, unlike in
		// UploadThread's progress broadcasts.
		if(nResult == 0) {
			resultIntent.putExtra("status", "success");
			resultIntent.putExtra("totalNum", Integer.toString(uploadQueue.getTotalCount()));
			resultIntent.putExtra("completeNum", Integer.toString(uploadQueue.getDoneCount()));
			resultIntent.putExtra("refreshOnly", true);
			sendBroadcast(resultIntent);
		}
		return nResult;
	}
	
	private void logDebug(String strLog) {
		// Logs only when the app's manifest metadata sets SHOW_LOG to true; the flag is looked up
		// again on every call.
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			Boolean bLog = appInfo.metaData.getBoolean("SHOW_LOG");
			if (true == bLog)
				Log.i("PhotoSyncService", strLog);

		} catch (NameNotFoundException e) {
		}
	}
	
	void logTagged(String tag, String strLog) {
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			Boolean bLog = appInfo.metaData.getBoolean("SHOW_LOG");
			if (true == bLog)
				Log.i(tag, strLog);

		} catch (NameNotFoundException e) {
		}
	}

	public int getBackupStatus() {
		return backupStatus;
	}

	public void setBackupStatus(int backupStatus) {
		this.backupStatus = backupStatus;
	}

	public boolean enqueue(Collection paths, String target) {
		uploadQueue.addTasks(paths, target);
		return true;
	}

	public void restartBackup() {
		// Bumping first makes any running backup stop at its next check; the new thread then waits
		// for doBackup's lock.
		backupGeneration += 1;
		startBackupThread();
	}

	public void startBackupThread() {
		// The folder list is read now, so the new thread backs up the folders configured at start
		// time, tagged with the current generation.
		ArrayList folders = BackupPreferences.getBackupFolders(getApplicationContext());
		BackupThread thread = new BackupThread(this, folders, backupGeneration);
		thread.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		statusIntent = new Intent("com.cyvolio.routerphoto.service.PhotoSyncProccess");
		resultIntent = new Intent("com.cyvolio.routerphoto.service.PhotoSyncProccess");
		uploadQueue = new TaskQueue();
		statusMap = new HashMap();
		uploadThread = new UploadThread(this, uploadQueue);
		uploadThread.start();
		
		mediaObserver = new MediaImageObserver(handler, getApplicationContext());
		getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
		
		handler = new ServiceHandler(this);
		// First backup check after 10 seconds, then every 2 minutes, each one posting message 4099.
		new Timer().schedule(new BackupCheckTimerTask(this), 10000, 120000);
		new InitThread(this).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			int nBackupEnable = intent.getIntExtra("nBackupEnable",-1);
			logTagged("PhotoSyncService", "nBackupEnable:" + nBackupEnable);
			if (nBackupEnable == 0) { //表示关闭自动备份
				// Disabling bumps the generation so a running backup stops, and stores the setting
				// so the periodic check stays idle.
				backupGeneration ++;
				
				BackupPreferences.setRouterBackupEnabled(getApplicationContext(), false);
			}else if(nBackupEnable == 1){ //表示打开自动备份
				backupGeneration ++;
				
				BackupPreferences.setRouterBackupEnabled(getApplicationContext(), true);

				startBackupThread();
			}
		}
		return START_STICKY;
	}

}
