/*
 * Single consumer of the service's upload queue. It takes one task at a time, uploads the task's
 * src file to its target over SMB, and publishes progress in the shared status map and as status
 * broadcasts. If every retry of a failed upload also fails, it clears the queue and broadcasts a
 * timeout error. The loop ends only when take returns null.
 */
package com.cyvolio.routerphoto.service;

import android.util.Log;

import com.cyvolio.routerphoto.common.SmbUtil;
import com.cyvolio.routerphoto.common.TaskQueue;
import com.cyvolio.routerphoto.common.WifiNetworkInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class UploadThread extends Thread {

	final PhotoSyncService service;
	private TaskQueue uploadQueue;
	private WifiNetworkInfo netChecker;
	private long lastUploadTime = 0;
	/**
	 * Minimum gap in milliseconds between the progress broadcasts sent before each upload.
	 */
	private int uploadInterval = 1000;

	public UploadThread(PhotoSyncService service, TaskQueue uploadQueue) {
		this.service = service;
		this.uploadQueue = uploadQueue;
		this.netChecker = new WifiNetworkInfo(service.getApplicationContext());
	}

	// one initial attempt plus up to 3 retries
	private boolean tryUpload(Map task, boolean netCheck) {
		boolean isSuccess = false;
		try {
			// With netCheck set, an unreachable network fails at once without any upload attempt;
			// an exception also counts as failure.
			if (netCheck && netChecker.checkReachable() == false)
				return isSuccess;
			for (int i = 0; i <= 3; i++) {
				isSuccess = SmbUtil.uploadFile((String) task.get("target"),
						(String) task.get("src"), false);
				if (isSuccess)
					break;
			}
		} catch (Exception e) {
			return isSuccess;
		}
		return isSuccess;
	}

	@Override
	public void run() {

		ArrayList uploadedFiles = new ArrayList();
		service.statusMap.put("status", "success");
		
		while (true) {
			Map task = uploadQueue.take();
			if (task == null)
				break;

			service.currentPhoto = (String) task.get("src");
			service.statusMap.put("uploadingImg", (String) task.get("src"));

			long curTime = Calendar.getInstance().getTimeInMillis();

			Log.i("log", "prevTime:" + lastUploadTime + "  curTime:" + curTime);
			// lastUploadTime starts at 0, so the first task always broadcasts. If that task is
			// taken at time T, a task at T+400 is skipped and one at T+1500 broadcasts, since only
			// gaps above 1000 ms count.
			if ((curTime - lastUploadTime) > uploadInterval) {

				service.statusIntent.putExtra("status", "success");
				service.statusIntent.putExtra("refreshOnly", false);
				service.statusIntent.putExtra("totalNum",
						Integer.toString(uploadQueue.getTotalCount()));
				service.statusIntent.putExtra("completeNum",
						Integer.toString(uploadQueue.getDoneCount()));
				service.statusIntent.putExtra("curPhoto", (String) task.get("src"));
				service.sendBroadcast(service.statusIntent);
				lastUploadTime = curTime;
			}

			boolean isSucc = tryUpload(task, false);
			if (isSucc == false) {
				// upload fail
				for (int i = 0; i < 30 && isSucc == false; isSucc = tryUpload(task, true), i++) {
					// report the error, wait, then retry with a network check
					if (isSucc == false) {
						service.statusMap.put("status", "error");
						service.statusMap.put("error_code", "NETWORK_ERROR");

						service.statusIntent.putExtra("status", "error");
						service.statusIntent.putExtra("refreshOnly", false);
						service.statusIntent.putExtra("error_code", "NETWORK_ERROR");
						service.statusIntent.putExtra("totalNum",
								Integer.toString(uploadQueue.getTotalCount()));
						service.statusIntent.putExtra("completeNum",
								Integer.toString(uploadQueue.getDoneCount()));
						service.sendBroadcast(service.statusIntent);
						try {

							Log.i("log", "upload fail sleep");
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Log.i("log", "网络错误重试中："+ i);
				}

				if (isSucc == false) {
					service.statusIntent.putExtra("status","error");
					service.statusIntent.putExtra("refreshOnly", false);
					service.statusIntent.putExtra("error_code","NETWORK_ERROR_AND_TIMEOUT");
					service.sendBroadcast(service.statusIntent);

					service.statusMap.put("status", "error");
					service.statusMap.put("error_code", "NETWORK_ERROR_AND_TIMEOUT");
					// Giving up drops all pending tasks, and continue skips the success
					// bookkeeping below, so the failed file is not counted as done.
					uploadQueue.clear();
					continue;
				}
			}
			// reached after the first attempt or a retry succeeded
			service.statusMap.put("status", "success");
			uploadQueue.incrementDoneCount();
			com.umeng.a.f.a(service, "id_uploadpic");
			// last one
			if (uploadQueue.tasks.size() == 0) {
				try {
					sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				service.statusIntent.putExtra("status", "success");
				service.statusIntent.putExtra("refreshOnly", false);
				service.statusIntent.putExtra("totalNum",
						Integer.toString(uploadQueue.getTotalCount()));
				service.statusIntent.putExtra("completeNum",
						Integer.toString(uploadQueue.getDoneCount()));
				service.statusIntent.putExtra("curPhoto", service.currentPhoto);

				service.sendBroadcast(service.statusIntent);
			}
			if (isSucc == false)
				uploadedFiles.add((String) task.get("src"));
		}
	}

}
