/*
 * Copies a photo's already-cached full-size file into the download location on a background
 * thread, then reports the outcome on the main thread. downloadPhoto returns the destination path
 * on success and an empty string on every failure. showResult turns that string into a success or
 * failure toast, then passes the same string to the optional DownloadCallback. The context is held
 * weakly, so a closed screen gets an empty result or no report.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.File;
import java.lang.ref.WeakReference;

class DownloadTask extends AsyncTask<PhotoInfo, Object, String>
{
    private WeakReference<Context> contextRef = null;

    /**
     * May be null; then only the toast is shown.
     */
    private DownloadCallback callback = null;

    public DownloadTask(Context context, DownloadCallback callback)
    {
        contextRef = new WeakReference<Context>(context);
        this.callback = callback;
    }

    protected String downloadPhoto(PhotoInfo... params)
    {
        String downloadFile = "";
        Context context = contextRef.get();
        if (context == null)
        {
            return downloadFile;
        }

        PhotoInfo pi = params[0];
        String remote = pi.path;
        PreviewActivity.log("remote = " + remote);

        String cacheFile = pi.getLocalPath(context);
        PreviewActivity.log("cacheFile = " + cacheFile);
        downloadFile = PathUtil.getDownloadPath(remote);
        PreviewActivity.log("downloadFile = " + downloadFile);

        // Nothing is fetched from the network here: without a cached copy at getLocalPath the
        // download fails.
        File srcFile = new File(cacheFile);
        if (!srcFile.isFile())
        {
            PreviewActivity.log("cache not exists!");

            downloadFile = "";
        }
        else if (downloadFile.isEmpty())
        {
            PreviewActivity.log("downloadFile is null!");
        }
        else
        {
            File destFile = new File(downloadFile);
            File destParent = destFile.getParentFile();

            PreviewActivity.log("check download dir...");
            if (!destParent.exists())
            {
                PathUtil.mkdirsRecursive(destParent);
            }

            // copy the cached file into the download directory
            PreviewActivity.log("smbDownloadFileEx begin");
            if (!downloadFile.isEmpty())
            {
                PreviewActivity.log("smbDownloadFileEx is not empty");
                long startTime = SystemClock.uptimeMillis();
                boolean copied = PathUtil.copyFile(srcFile, destFile);
                PreviewActivity.log("smbDownloadFileEx() has spent " + (SystemClock.uptimeMillis() - startTime) + "ms");
                if (copied)
                {
                    PreviewActivity.scanFile(downloadFile, context);
                }
                else
                {
                    // A failed copy also reports failure through the empty string.
                    downloadFile = "";
                }
            }
        }

        return downloadFile;
    }

    protected void showResult(String fileName)
    {
        super.onPostExecute(fileName);

        // The screen may be gone by now; then neither the toast nor the callback runs.
        Context context = contextRef.get();
        if (context == null)
        {
            return;
        }

        // The empty string is the only failure signal from downloadPhoto, and it also covers a
        // lost context.
        if (fileName.isEmpty())
        {
            ToastUtils.showToast(context, "下载失败!", R.drawable.icon_warn);
        }
        else
            ToastUtils.showToast(context, "照片成功下载到" + fileName, R.drawable.icon_prompt);

        if (callback != null)
        {
            callback.onResult(fileName);
        }
    }

    @Override
    protected String doInBackground(PhotoInfo... params)
    {
        return downloadPhoto(params);
    }

    @Override
    protected void onPostExecute(String fileName)
    {
        showResult(fileName);
    }
}
