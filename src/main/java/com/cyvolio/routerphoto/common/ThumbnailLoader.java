/*
 * A worker that loops on a shared queue of list positions. For each position it reads the item's
 * "img" path and takes the thumbnail from the memory cache, or else loads it. Loading uses a copy
 * under the app cache directory if there is one; otherwise it decodes a scaled bitmap from the
 * original and writes that copy. Loaded bitmaps go into the LruCache. A Message carrying the
 * position, the path and the bitmap is then sent to the Handler. The thread blocks while the queue
 * is empty and ends when interrupted or on any other exception.
 */
package com.cyvolio.routerphoto.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressLint("NewApi")
public class  ThumbnailLoader implements Runnable {

    private Context context;
    /* 所有项的数据列表 */
    private ArrayList items;
    /* 待加载的任务列表 */
    private LinkedBlockingQueue pendingPositions;
    /**
     * These defaults are replaced in the constructor.
     */
    private int thumbWidth = 160;
    private int thumbHeight = 160;
    private LruCache bitmapCache;

    /* 发送消息给Handler */
    private Handler handler;

    public ThumbnailLoader(Context context,
            LinkedBlockingQueue pendingPositions, ArrayList items,
            LruCache bitmapCache, Handler handler) {
        this.bitmapCache = bitmapCache;
        this.handler = handler;
        this.context = context;
        this.pendingPositions = pendingPositions;
        this.items = items;
        // A fifth of the screen width, square: a 1080 px screen gives 216 by 216.
        this.thumbWidth = CommonUtility.getScreenWidth(context) / 5;
        this.thumbHeight = this.thumbWidth;
    }

    /**
     * 加载一个缩略图。 先从缓存目录加载，没有则从原图压缩并写入缓存目录。
     * 原图不存在时返回null。
     * 
     * @param path
     * @return 加载到的Bitmap
     */
    public Bitmap loadThumbnail(String path) {
        // Stays null when the original file is missing or decoding fails.
        Bitmap bitmap = null;
        File file = new File(path);
        // 图片是否存在
        if (file.exists()) {
            /*
             * 在cacheDirectory中从磁盘加载Bitmap返回的是Bitmap对象
             */
            if (!new File(this.context.getCacheDir() + path).exists()) {
                // 图片应该从磁盘压缩
                bitmap = CommonUtility.decodeScaledBitmap(path,
                        this.thumbWidth, this.thumbHeight, true);
                // 写入缓存目录
                this.saveToCache(path, bitmap);
            } else {
                // 直接从缓存加载
                bitmap = BitmapFactory.decodeFile(this.context.getCacheDir()
                        + path);
            }
            // Only non-null bitmaps are cached, so a missing image is tried again the next time
            // its position is queued.
            if (bitmap != null) {
                // 将加载好的图片放进缓存
                if (bitmapCache != null)
                    bitmapCache.put(path, bitmap);
            }
        }
        // 返回加载到的结果
        return bitmap;
    }

    // 把缩略图保存到应用缓存目录下，保持原图的路径结构
    public void saveToCache(String path, Bitmap bitmap) {
        /* 创建文件目录 */
        String dirPath = path.substring(0, path.lastIndexOf(File.separator));
        // Mirrors the original's folders under getCacheDir(), so loadThumbnail finds the file at
        // the same concatenated path.
        File dir = new File(this.context.getCacheDir(), dirPath);
        if (!dir.exists())
            dir.mkdirs();
        File cache = new File(this.context.getCacheDir(), path);
        // An existing copy is deleted first, so the new JPEG replaces it.
        if (cache.exists())
            cache.delete();
        // 创建图片文件
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(cache);
            // The thumbnail is saved as JPEG at quality 80. Write errors are only printed, leaving
            // the in-memory bitmap usable.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            // 处理队列里的事件
            while (true) {
                // 如果队列里没有元素，会阻塞在这里
                Integer position = (Integer) this.pendingPositions.take();
                if (position == null)
                    /* 为空就退出线程 请求不到数据 */
                    break;
                /* 获取图片路径 */
                Map item = (Map) items.get(position);
                String path = (String) item.get("img");
                // 阻塞的过程中 adaper 可能被释放了
                if (bitmapCache == null)
                    return;
                // 如果缓存中没有图片则调用加载到缓存
                Bitmap bitmap = bitmapCache.get(path) != null ? (Bitmap) bitmapCache
                        .get(path) : this.loadThumbnail(path);
                // 发送消息处理
                Message msg =  this.handler.obtainMessage();
                // arg1 carries the position and the "path" entry carries the path. obj is null
                // when the image could not be loaded.
                msg.arg1 = position;
                Bundle bundler=new Bundle();
                bundler.putString("path", path);
                msg.setData(bundler);
                msg.obj= bitmap;
                this.handler.sendMessage(msg);
            }
        } catch (InterruptedException e) {
            // Reached when shutdownNow interrupts take(), which ends this loader.
            e.printStackTrace();
            Log.i("log", "进入线程异常：" + pendingPositions.size());
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Exception", "父级注销，异常退出");
        }
    }
}
