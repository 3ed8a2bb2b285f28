/*
 * Delivers downloaded thumbnails to their item views. Each message carries a remote path and a
 * bitmap, and the matching view is taken from WeakViewCache. The bitmap is shown and cached only
 * if that view still holds the same thumbnail path; otherwise any bitmap is recycled. The activity
 * is held weakly, so messages arriving after it is gone do nothing.
 */
package com.cyvolio.routerphoto;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class ThumbnailHandler extends Handler {
	WeakReference activityRef;

	ThumbnailHandler(BrowseActivityBase activity) {
		activityRef = new WeakReference(activity);
	}

	public void handleMessage(Message message) {
		Bundle bundle = message.getData();
		String remotePath = bundle.getString("remotePath");
		Bitmap bitmap = (Bitmap) bundle.getParcelable("bitmap");
		PhotoItemView photoItemView = WeakViewCache.getInstance().take(
				remotePath);
		BrowseActivityBase.log("NetRspHandler handleMessage, remote=" + remotePath);
		BrowseActivityBase activity = (BrowseActivityBase) activityRef
				.get();
		if (activity != null) {
			if (photoItemView != null) {
				BrowseActivityBase.log("拉取图片对应的视图有效");
				PhotoInfo photoInfo = photoItemView.getPhotoInfo();
				if (photoInfo != null) {
					BrowseActivityBase.log("图片信息有效");
					// Checked against the view's current thumbPath, so a reply for path A is
					// dropped when the view now holds path B.
					if (remotePath.equals(photoInfo.thumbPath)) {
						BrowseActivityBase.log("路径相等");
						if (bitmap != null) {
							BrowseActivityBase.log("图片有效");
							photoItemView.setImageBitmap(bitmap);
							MyApplication.getInstance().getImageCache()
									.putBitmap(remotePath, bitmap);
						} else {
							BrowseActivityBase.log("图片无效");
							photoItemView
									.setImageResource(R.drawable.invalid_image);
						}
					} else {
						Log.e("BrowseActivityBase", "path not equal! , remote="
								+ remotePath + ", thumbnailPath=" + photoInfo.thumbPath);
						if (bitmap != null) {
							bitmap.recycle();
						}
					}
				} else {
					Log.e("BrowseActivityBase", "pi is null! , remote=" + remotePath);
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			} else {
				Log.e("BrowseActivityBase", "iv is null! , remote=" + remotePath);
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			// Runs on every branch, so the loader is marked not busy and flushed after each reply,
			// good or bad.
			if (activity.photoLoader != null) {
				activity.photoLoader.setBusy(false);
				activity.photoLoader.flushRequest();
			}
		}
	}
}
