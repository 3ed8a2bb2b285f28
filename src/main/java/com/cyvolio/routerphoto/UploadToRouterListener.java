/*
 * Upload button handler for the selection menu. It gathers the paths of the selected photos,
 * checks that the router is reachable over Wi-Fi, and enqueues the paths on the sync service. The
 * destination is built from the first path. Select mode ends only after a successful enqueue; an
 * unreachable router or an exception shows a toast and returns.
 */
package com.cyvolio.routerphoto;

import android.view.View;
import android.widget.Toast;

import com.cyvolio.routerphoto.common.WifiNetworkInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

class UploadToRouterListener implements View.OnClickListener {
	final ImageMenuView owner;

	UploadToRouterListener(ImageMenuView owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		BrowseActivity activity = (BrowseActivity) owner.context;
		PhotoListAdapter adapter = activity.photoListView
				.getRealAdapter();
		if (adapter != null) {
			ArrayList<String> paths = new ArrayList<String>();
			for (Map.Entry entry : (Set<Map.Entry>) adapter.selectedPhotos
					.entrySet()) {
				int i = ((Integer) entry.getValue()).intValue();
				PhotoInfo photo = (PhotoInfo) adapter.photos
						.get(i);
				paths.add(photo.path);
			}

			try {
				WifiNetworkInfo networkInfo = new WifiNetworkInfo(
						owner.context);
				if (!networkInfo.checkReachable()) {
					Toast.makeText(owner.context, "未连接上小米路由器，请连接后再上传照片", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// The destination comes from the first path the iterator returns; with an empty
				// selection next() throws, and the catch shows the Wi-Fi toast.
				String path = paths.iterator().next();
				String targetDest = BrowseActivity.buildSmbPath(path,
						owner.context);
				BrowseActivity.syncClient.enqueue(paths,
						targetDest);

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(owner.context, "wifi功能未开启，请开启后再上传照片",
						Toast.LENGTH_SHORT).show();
				return;
			}
			activity.setSelectMode(false);
		}
	}
}
