/*
 * Photo source backed by the phone's own storage. Each fetch method starts a one-shot task whose
 * background step calls back into the matching sync method here. That method wraps a
 * LocalPhotoRepository query in a ListResult. The two download methods do no work and return true.
 * downloadThumbnail decodes a scaled bitmap of the given file and writes it into a local
 * directory.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.platformtools.c;
import com.cyvolio.routerphoto.common.CancelChecker;
import com.cyvolio.routerphoto.common.CommonUtility;
import com.cyvolio.routerphoto.common.LocalPhotoRepository;

/**
 * 图像本地数据源
 *
 */
public class LocalPhotoSource extends PhotoSource {

	public ListResult getDayListSync(Context context, int start, int count){
		c.b("log", "sendReqSync_GetImgListByDay IPC");
		ListResult ret = new ListResult();
		// Status is forced to 0, so callers see success whatever the repository returns.
		ret.errorInfo.setStatus(0);
		ret.images = new LocalPhotoRepository(context).getPhotosByDate(start, count);
		return ret;
	
	}

	public ListResult getPathListSync(Context context, String path, int count){
		c.b("log", "sendReqSync_GetImgListByPath IPC" + path);
		// Unlike the day and month variants, the repository builds the whole ListResult, so both
		// status and startPos come from it.
		return new LocalPhotoRepository(context).loadPhotoPage(path, count);
	}

	@Override
	public void fetchDayList(Context context, int start, int count, com.cyvolio.routerphoto.DayListCallback listener) {
		// Returns at once; the listener is called later on the UI thread.
		new LocalDayListTask(this, context, start, count, listener).execute();
	}

	/**
	 * The photo is already on the phone, so this always succeeds without doing any work.
	 */
	@Override
	public boolean downloadPhoto(String path, String localFile, Context context,
			CancelChecker canceler) {
		return true;
	}

	/**
	 * Always succeeds, mirroring downloadPhoto.
	 */
	@Override
	public boolean downloadPhotoToDir(String path, String localDir, Context context,
			CancelChecker canceler) {
		return true;
	}

	@Override
	public void fetchPathList(Context context, String path, int count, com.cyvolio.routerphoto.PathListCallback listener) {
		new LocalPathListTask(this, context, path, count, listener).execute();		
	}

	@Override
	public void fetchMonthList(Context context, int start, int count, com.cyvolio.routerphoto.MonthListCallback listener) {
		new LocalMonthListTask(this, context, start, count, listener).execute();		
	}

	public ListResult getMonthListSync(Context context, int start, int count) {
		c.b("log", "sendReqSync_GetImgListByMonth IPC");
		ListResult ret = new ListResult();
		ret.errorInfo.setStatus(0);
		ret.images = new LocalPhotoRepository(context).getPhotosByMonth(start, count);
		return ret;
	}

	@Override
	public boolean downloadThumbnail(String deviceid, String token,
			String local_dir, CancelChecker canceler) {
		c.a("log", "IPC downloadThumbnail remoteUrl=" + deviceid  + ", localDir=" +local_dir);

		// 拼接路径
		String imagePath = local_dir + PathUtil.getFileName(deviceid);
		// imagePath joins local_dir and the file name with no separator, so local_dir must already
		// end in one. success turns false on either failure below.
		boolean success = true;

		// 生成缩略图
		Bitmap bitmap = CommonUtility.decodeScaledBitmap(deviceid, 200, 200, true);

		// 存入本地文件
		if (bitmap == null || bitmap.isRecycled() ) {
			// Reached when decoding gave null or a recycled bitmap; nothing is written to disk.
			c.a("log", "GetImageThunmbial failed!" + imagePath);
			success = false;
		}
		else if(!BitmapUtil.saveBitmap(bitmap, imagePath, 100))
		{
			// Decoding worked, but writing imagePath failed.
			c.a("log", "saveBitmap failed!" + imagePath);
			success = false;
		}

		c.b("log", "downloadThumbnail " + imagePath + " " + success + "!");

		return success;
	}
}
