/*
 * Abstract source of photos: paged day and month lists and a listing under a path, each answered
 * through its callback, plus downloads of a photo to a file or into a folder and of a thumbnail.
 * Each download takes a CancelChecker and returns whether it succeeded.
 */
package com.cyvolio.routerphoto;

import android.content.Context;

import com.cyvolio.routerphoto.common.CancelChecker;

public abstract class PhotoSource {
	
    public abstract void fetchDayList(Context ctx, int start, int count, DayListCallback callback);
    
    public abstract void fetchPathList(Context ctx, String path, int count, PathListCallback callback);
        
    public abstract void fetchMonthList(Context ctx, int start, int count, MonthListCallback callback);
    
    public abstract boolean downloadPhoto(String path, String localFile, Context ctx, CancelChecker checker);
    
    public abstract boolean downloadThumbnail(String remotePath, String thumbUrl, String localDir, CancelChecker checker);
    
    public abstract boolean downloadPhotoToDir(String path, String localDir, Context ctx, CancelChecker checker);
}
