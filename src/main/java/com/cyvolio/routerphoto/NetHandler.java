/*
 * Processes thumbnail requests on a background looper: each message carries a photo and target
 * size, the thumbnail is downloaded into its local cache path when missing, decoded as a square
 * bitmap, and posted to the loader's listener. Context and loader are held weakly, so once either
 * is collected, messages are dropped.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 网络交互异步操作类
 */
public class NetHandler extends Handler {
	/**
	 * 环境弱引用
	 */
	WeakReference contextRef;
	/**
	 * 异步读取器弱引用
	 */
	WeakReference ownerRef;

	/**
	 * 构造函数
	 */
	public NetHandler(Context context, AsyncLoader loader) {
		this.contextRef = new WeakReference(context);
		this.ownerRef = new WeakReference(loader);
	}

	@Override
	public void handleMessage(Message msg) {
		Context context = (Context) this.contextRef.get();
		AsyncLoader loader = (AsyncLoader) this.ownerRef.get();

		// If the screen or loader is gone, the request is abandoned without a reply.
		if ((context == null) || (loader == null))
			return;
		Bundle data = msg.getData();
		PhotoInfo pin = (PhotoInfo) data.getParcelable("pi");
		String remoteUrl = pin.thumbPath;
		String fileName = pin.fileName;
		int width = data.getInt("width");
		int height = data.getInt("height");
		// An empty thumbPath is treated as a malformed message and throws IllegalStateException
		// below.
		if (!remoteUrl.isEmpty()) {
			String localCachePath = pin.getLocalThumbPath(context);
			AsyncLoader.log("localCachePath = " + localCachePath);
			// A cached file skips the download entirely; only missing files hit the network.
			if (!new File(localCachePath).exists()) {
				String remotePath = pin.getThumbSource(context);
				String localPath = PathUtil
						.getParentPath(localCachePath);
				AsyncLoader.log("开始下载图片remote=" + remotePath + ",local=" + localPath);
				try {
					File dir = new File(localPath);
					// The parent path must be a directory before the download writes into it.
					if (!dir.isDirectory()) {
						// A plain file sitting at the directory path is deleted and replaced by a
						// directory.
						if (dir.exists()) {
							dir.delete();
							dir.mkdirs();
							AsyncLoader.log("删除文件" + dir.getName());
						} else {
							if (dir.mkdirs()) {
								AsyncLoader.log("创建文件夹成功" + dir.getName());
							} else {
								AsyncLoader.log("创建文件夹失败" + dir.getName());
							}
						}
					} else {
						AsyncLoader.log("已存在" + dir.getName());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				AsyncLoader.log("异步读取器：开始下载");
				boolean result = NetworkUtil.getInstance().createConnector()
						.downloadThumbnail(remotePath, fileName, localPath,
								new DownloadCancelCheck(this, loader));
				AsyncLoader.log("异步读取器：下载结束,ret=" + result);
			}
			// Decoding runs even after a failed download; the bitmap can then be null and is still
			// sent.
			Bitmap bitmap = BitmapUtil.loadSquareBitmap(localCachePath, width,
					height, false);
			if (bitmap == null) {
				AsyncLoader.log("异步读取器：获取缩略图空！");
			} else {
				AsyncLoader.log("异步读取器：获取缩略图成功！");
			}
			//回调listener的handler，加载图片
			ThumbnailHandler listener = loader.listener;
			if (listener != null) {
				Message message = listener.obtainMessage();
				Bundle bundData = new Bundle();
				// The remote path lets the listener match the bitmap to the photo that asked for
				// it.
				bundData.putString("remotePath", remoteUrl);
				bundData.putParcelable("bitmap", bitmap);
				message.setData(bundData);
				listener.sendMessage(message);
			}
		} else {
			throw new IllegalStateException(
					"remote url is null, need to check message sent.");
		}
	}

}
