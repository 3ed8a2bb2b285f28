/*
 * Downloads a list of photos to local storage in the background and reports the outcome with a
 * toast. Callers claim the shared running flag with tryBegin, load photos with setPhotos and
 * execute; downloadInBackground marks each entry it saves, and onDownloadFinished counts marked
 * and unmarked entries before clearing the flag.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

class DownloadPhotosTask extends AsyncTask<String, String, Integer> {
	/**
	 * Static, so one download at a time is shared across instances; cleared when
	 * onDownloadFinished runs.
	 */
	private static boolean running = false;
	private ArrayList<DownloadEntry> entries = new ArrayList<DownloadEntry>();
	/**
	 * Weak, so the task does not hold a closed activity; the background pass does nothing once it
	 * is gone.
	 */
	private WeakReference contextRef = null;

	public DownloadPhotosTask(Context c) {
		this.contextRef = new WeakReference(c);
	}
	
	protected Integer downloadInBackground(String... path) {
		Context context = (Context) contextRef.get();
		if (context == null) {
			return 0;
		}
		if (entries == null) {
			return 0;
		}
		for(int i = 0; i < entries.size(); ++i) {
			DownloadEntry de = entries.get(i);
			PhotoInfo pi = de.photo;
			String file = pi.path;
			String downloadFile = PathUtil.getDownloadPath(file);
			// An empty local path skips the photo and leaves it unmarked, so it is counted as
			// failed.
			if(downloadFile.isEmpty()){
				BrowseActivity.log("downloadFile is null, file = "+ file);
				continue;
			}else{
				File dest = new File(downloadFile);
				File parent = dest.getParentFile();
				BrowseActivity.log("check download dir...");
				// Missing parent folders are created first so the download has somewhere to write.
				if(!parent.exists()) {
					PathUtil.mkdirsRecursive(parent);
				}
				BrowseActivity.log("smbDownloadFileEx begin");
				if(downloadFile.isEmpty() == false){
					BrowseActivity.log("smbDownloadFileEx is not empty");
					// The uptime timing only feeds the log line below.
					long startt = SystemClock.uptimeMillis();
					boolean downloadRet = NetworkUtil.getInstance().createConnector().downloadPhoto(file, downloadFile, context, null);
					long endt   = SystemClock.uptimeMillis();
					BrowseActivity.log("smbDownloadFileEx() has spent "+ (endt - startt)+"ms");
					if(downloadRet) {
						// A saved file is passed to PreviewActivity.scanFile before the entry is
						// marked.
						PreviewActivity.scanFile(downloadFile, context);
						de.downloaded = true;
					}
				}
			}
		}
		return 0;
	}
	protected void onDownloadFinished(Integer result) {
		super.onPostExecute(result);

		Context context = (Context) contextRef.get();
		// If the context is gone, only running is cleared, so later downloads can begin.
		if (context == null) {
			running = false;
			return;
		}

		int downloadedCount = 0;
		int failedCount = 0;
		// Every entry counts as either downloaded or failed; five entries with three saved give
		// counts 3 and 2 and the partial-failure toast.
		for (int i = 0; i < entries.size(); ++i) {
			DownloadEntry de = entries.get(i);
			if (de.downloaded) {
				++downloadedCount;
			} else {
				++failedCount;
			}
		}
		if (failedCount > 0) {
			ToastUtils.showTimedToast(context,
					"已下载" + downloadedCount + "张图片，有" + failedCount
							+ "张图片下载失败。", false);
		} else {
			ToastUtils.showTimedToast(context,
					"成功下载" + downloadedCount + "张图片。", false);
		}
		running = false;
	}

	public void setPhotos(ArrayList<PhotoInfo> photos) {
		// Clearing first means each call replaces the list rather than adding to it.
		entries.clear();
		for (int i = 0; i < photos.size(); ++i) {
			DownloadEntry de = new DownloadEntry(this);
			// not marked, because in the initial state, the download didn't
			// begin.
			de.downloaded = false;
			de.photo = photos.get(i);
			entries.add(de);
		}
	}

	public boolean tryBegin() {
		if (running) {
			return false;
		}
		running = true;
		return true;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return downloadInBackground(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		onDownloadFinished(result);
	}
}
