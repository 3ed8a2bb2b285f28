/*
 * Decodes a cached full-size photo into a bitmap on a background thread and hands it to a
 * PreviewActivity, merging rapid requests through the static pendingInfo. requestLoad starts
 * decoding only when no decode is in flight; later calls just overwrite pendingInfo. When a decode
 * ends, onBitmapLoaded compares its PhotoInfo with pendingInfo. A match clears pendingInfo and
 * stores the bitmap in activity.pendingBitmap. A mismatch recycles the stale bitmap and decodes
 * the latest request. The context must be a PreviewActivity, because it is cast to one when the
 * result arrives.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.cyvolio.routerphoto.common.CommonUtility;

import java.lang.ref.WeakReference;

class BitmapLoadTask extends AsyncTask<PhotoInfo, Object, PhotoInfo>
{
    private WeakReference<Context> contextRef = null;

    /**
     * Written in the background by decodeBitmap and read in onBitmapLoaded; it stays null when
     * decoding is skipped or fails.
     */
    private Bitmap bitmap = null;

    /**
     * Static so every instance sees the newest request; null means no decode is in flight.
     */
    static PhotoInfo pendingInfo = null;

    public BitmapLoadTask(Context context)
    {
        contextRef = new WeakReference<Context>(context);
    }

    protected PhotoInfo decodeBitmap(PhotoInfo... params)
    {
        Context context = contextRef.get();
        if (context == null)
        {
            return null;
        }

        PhotoInfo pi = params[0];
        String remote = pi.path;
        if (remote == null || remote.isEmpty())
        {
            return pi;
        }

        String childPath = pi.getLocalPath(context);
        if (childPath == null || childPath.isEmpty())
        {
            return pi;
        }

        // With scale 1 the target is the screen size, e.g. 1080×1920 on a 1080×1920 display.
        int scale = 1;
        DisplayMetrics metrics = BitmapUtil.getDisplayMetrics(context);
        bitmap = CommonUtility.decodeScaledBitmap(childPath, metrics.widthPixels * scale, metrics.heightPixels * scale, false);
        if (null == bitmap)
        {
            PreviewActivity.log("LoadBitmapShortcut failed!");
        }
        else
        {
            PreviewActivity.log("LoadBitmapShortcut successfully!");
            if (bitmap.isRecycled())
            {
                PreviewActivity.log("but recycled!");
            }
        }

        // Returns the info even when there is nothing to decode or decoding failed, so
        // onBitmapLoaded can match it against the pending request.
        return pi;
    }

    public void requestLoad(PhotoInfo pi)
    {
        if(pendingInfo == null){
            execute(pi);
        }
        pendingInfo = pi;
        
    }

    protected void onBitmapLoaded(PhotoInfo pi)
    {
        super.onPostExecute(pi);

        PreviewActivity activity = (PreviewActivity)contextRef.get();
        if (activity == null)
        {
            return;
        }
        activity.showLoading(false);
        
        // a newer request arrived while decoding: drop this bitmap and load the latest one
        if(pendingInfo != pi){

            if(bitmap != null){
                if(!bitmap.isRecycled()){
                    bitmap.recycle();
                }
                bitmap = null;
            }
            // pendingInfo stays set, so requests that arrive during this new decode also only
            // replace it.
            new BitmapLoadTask(activity).execute(pendingInfo);
            return;
        }
        else{
            pendingInfo = null;    
            activity.pendingBitmap = bitmap;

            // If the activity is not ready yet, the bitmap stays in pendingBitmap for it to show
            // later.
            if (activity.loading)
            {
                activity.showBitmap(activity.pendingBitmap);
            }
        }
    }

    @Override
    protected PhotoInfo doInBackground(PhotoInfo... params)
    {
        return decodeBitmap(params);
    }

    @Override
    protected void onPostExecute(PhotoInfo pi)
    {
        onBitmapLoaded(pi);
    }
}
