/*
 * Download button handler for the selection menu. It collects the selected photos and hands them
 * to a download task, ending select mode and showing a progress toast. If the task cannot begin,
 * it shows a retry toast instead.
 */
package com.cyvolio.routerphoto;

import android.view.View;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

class DownloadSelectedListener implements View.OnClickListener {
	final ImageMenuView owner;

	DownloadSelectedListener(ImageMenuView owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		BrowseActivity activity = (BrowseActivity) owner.context;
		PhotoListAdapter adapter = activity.photoListView
				.getRealAdapter();
		if (adapter != null) {
			ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
			// Each selectedPhotos value is a position in adapter.photos, unboxed and used as an
			// index; for example, value 3 picks photos.get(3).
			for (Map.Entry entry : (Set<Map.Entry>) adapter.selectedPhotos
					.entrySet()) {
				int i = ((Integer) entry.getValue()).intValue();
				PhotoInfo photo = (PhotoInfo) adapter.photos
						.get(i);
				photos.add(photo);
			}

			DownloadPhotosTask task = new DownloadPhotosTask(
					owner.context);
			if (task.tryBegin()) {
				task.setPhotos(photos);
				activity.setSelectMode(false);
				ToastUtils.showTimedToast(owner.context, "下载中 ...", false);
				task.execute(new String[] { "" });
			} else {
				ToastUtils.showTimedToast(owner.context, "请稍后再试 ...", false);
			}
		}
	}
}
