package com.cyvolio.routerphoto;

import android.view.View;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Click handler that downloads the selected photos from the list.
 */
class DownloadSelectedListener implements View.OnClickListener {
	final ImageMenuView owner;

	DownloadSelectedListener(ImageMenuView i) {
		owner = i;
	}

	public void onClick(View v) {
		BrowseActivity browseactivity = (BrowseActivity) owner.context;
		PhotoListAdapter photolistadapter = browseactivity.photoListView
				.getRealAdapter();
		if (photolistadapter != null) {
			ArrayList<PhotoInfo> arraylist = new ArrayList<PhotoInfo>();
			// Map values are indexes into the adapter's photos list.
			for (Map.Entry entry : (Set<Map.Entry>) photolistadapter.selectedPhotos
					.entrySet()) {
				int i = ((Integer) entry.getValue()).intValue();
				PhotoInfo photoinfo = (PhotoInfo) photolistadapter.photos
						.get(i);
				arraylist.add(photoinfo);
			}

			DownloadPhotosTask downloadphotostask = new DownloadPhotosTask(
					owner.context);
			// If tryBegin is refused, nothing is downloaded and select mode stays on so the user
			// can retry.
			if (downloadphotostask.tryBegin()) {
				downloadphotostask.setPhotos(arraylist);
				browseactivity.setSelectMode(false);
				ToastUtils.showTimedToast(owner.context, "下载中 ...", false);
				downloadphotostask.execute(new String[] { "" });
			} else {
				ToastUtils.showTimedToast(owner.context, "请稍后再试 ...", false);
			}
		}
	}
}
