/*
 * Makes sure a photo's full-size file is in the local cache, downloading it in the background when
 * needed, then starts decoding it for PreviewActivity. loadPhoto returns the PhotoInfo when the
 * file is ready and null on any failure. showLoaded marks photoReady, shows the error view for
 * null, and otherwise passes the photo to BitmapLoadTask.requestLoad. Cancelling this task reaches
 * the download through TaskCancelChecker. The activity is held weakly, so work is skipped once it
 * is gone.
 */
package com.cyvolio.routerphoto;

import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;

class PhotoLoadTask extends AsyncTask<PhotoInfo, Object, PhotoInfo>
{
    private WeakReference<PreviewActivity> activityRef = null;

    public PhotoLoadTask(PreviewActivity activity)
    {
        activityRef = new WeakReference<PreviewActivity>(activity);
    }

    protected PhotoInfo loadPhoto(PhotoInfo... params)
    {
        PreviewActivity activity = activityRef.get();
        if (activity == null)
        {
            return null;
        }

        PhotoInfo result = null;
        PhotoInfo pi = params[0];
        String remote = pi.path;
        // The cache path comes from getLocalPath, the same path BitmapLoadTask decodes from.
        String localCachePath = pi.getLocalPath(activity);
        PreviewActivity.log("remote=" + remote);
        PreviewActivity.log("localCachePath=" + localCachePath);

        File localCacheFile = new File(localCachePath);
        boolean shouldDownload = false;
        // Three cases: a regular file is used as is; a directory at the cache path is deleted and
        // downloaded over if the delete worked; anything else there leaves shouldDownload false
        // and the method returns null.
        if (localCacheFile.exists())
        {
            PreviewActivity.log("remote exists");
            // deal with abnormal file
            if (localCacheFile.isDirectory())
            {
                PreviewActivity.log("remote isDirectory");
                PathUtil.deleteRecursively(localCacheFile);
                localCacheFile = new File(localCachePath);
                shouldDownload = !localCacheFile.exists();
            }
            else if (localCacheFile.isFile())
            {
                return pi;
            }
        }
        else
        {
            shouldDownload = true;
        }

        if (shouldDownload)
        {
            String localDirPath = PathUtil.getParentPath(pi.getLocalPath(activity));
            PreviewActivity.log("开始下载图片remote=" + remote + ",localDirPath=" + localDirPath);
            try
            {
                File file = new File(localDirPath);
                // A file blocking the folder path is replaced by a directory, the same way as for
                // thumbnails.
                if (file.isDirectory())
                {
                    PreviewActivity.log("已存在" + file.getName());
                }
                else if (file.exists())
                {
                    file.delete();
                    file.mkdirs();
                    PreviewActivity.log("删除文件" + file.getName());
                }
                else
                {
                    if (file.mkdirs())
                    {
                        PreviewActivity.log("创建文件夹成功" + file.getName());
                    }
                    else
                    {
                        PreviewActivity.log("创建文件夹失败" + file.getName());
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            PreviewActivity.log("smbDownloadFile begin");
            // Passing this task lets the connector poll isCancelled().
            boolean downloaded = NetworkUtil.getInstance().createConnector().downloadPhotoToDir(remote, localDirPath, activity, new TaskCancelChecker(this));

            PreviewActivity.log("smbDownloadFile end");
            if (downloaded)
            {
                result = pi;
            }
        }
        else
        {
            PreviewActivity.log("remote not exists");
        }
        // null here means the download failed or the cache path could not be reused.
        return result;
    }

    protected void showLoaded(PhotoInfo pi)
    {
        PreviewActivity activity = activityRef.get();
        if (activity == null)
        {
            return;
        }

        // photoReady is set even when loading failed, before the null check.
        activity.photoReady = true;

        super.onPostExecute(pi);
        PreviewActivity.log("onPostExecute");
        // null arrives here from a failed download, an unusable cache path or a lost activity.
        if (pi == null)
        {
            activity.showLoading(false);
            activity.showErrorView(true);
            return;
        }

        (new BitmapLoadTask(activity)).requestLoad(pi);
    }

    @Override
    protected PhotoInfo doInBackground(PhotoInfo... params)
    {
        return loadPhoto(params);
    }

    @Override
    protected void onPostExecute(PhotoInfo pi)
    {
        showLoaded(pi);
    }
}
