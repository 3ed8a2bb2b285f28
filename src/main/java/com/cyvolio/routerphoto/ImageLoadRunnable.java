/*
 * Worker-thread job that makes sure the current photo's thumbnail exists in local storage and in
 * the app's image cache, then notifies activity.handler. When the thumbnail file is missing, it
 * prepares the parent folder and downloads the thumbnail through the network connector. It then
 * decodes the file, crops it square and caches it under thumbPath. It sends what 0 once it
 * finishes without an exception and what 1 if anything throws.
 */
package com.cyvolio.routerphoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import java.io.File;

public class ImageLoadRunnable implements Runnable
{
    final PreviewActivity activity;

    public ImageLoadRunnable(PreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {

        try
        {
            // 加载网络图片,并保存到SD卡
            
            String localPath = activity.getCurrentPhoto().getLocalThumbPath(activity);
            String shared = activity.getCurrentPhoto().fileName;
            File localFile = new File(localPath);
            // An existing thumbnail file skips the download and caching and goes straight to the 0
            // message.
            if (!localFile.exists())
            {
                String remote = activity.getCurrentPhoto().getThumbSource(activity);
                String localDirPath = PathUtil.getParentPath(localPath);
                PreviewActivity.log("开始下载图片remote=" + remote + ",local=" + localDirPath);
                try
                {
                    File file = new File(localDirPath);
                    // A plain file sitting where the folder belongs is deleted and replaced by a
                    // directory.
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
                    // 处理文件异常
                    e.printStackTrace();
                }

                PreviewActivity.log("smbDownloadFile begin");
                boolean downloaded = NetworkUtil.getInstance().createConnector().downloadThumbnail(remote, shared, localDirPath, null);
                // A failed download or an undecodable file is not treated as an error: no bitmap
                // is cached, but 0 is still sent.
                if (downloaded)
                {
                    PreviewActivity.log("smbDownloadFile end");
                    // The path is looked up again through getCurrentPhoto, so it refers to
                    // whatever photo is current at this moment.
                    Bitmap bitmap = BitmapFactory.decodeFile(activity.getCurrentPhoto().getLocalThumbPath(activity));
                    if (bitmap != null)
                    {
                        Bitmap squareBitmap = BitmapUtil.cropToSquare(bitmap);
                        // The thumbnail cache is keyed by the photo's thumbPath.
                        MyApplication.getInstance().getImageCache().putBitmap(activity.getCurrentPhoto().thumbPath, squareBitmap);
                    }
                }
            }
            Message message = new Message();
            message.what = 0;
            activity.handler.sendMessage(message);
        }
        catch (Exception e)
        {
            Message message = new Message();
            message.what = 1;
            activity.handler.sendMessage(message);
            e.printStackTrace();
        }
    }
}
