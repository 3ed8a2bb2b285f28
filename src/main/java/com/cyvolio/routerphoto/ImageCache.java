/*
 * Thread-synchronized front to a byte-sized LRU bitmap cache keyed by file path, with its limit
 * set as a share of the process's maximum heap.
 */
package com.cyvolio.routerphoto;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

/** 
 * 图片缓存类
 */
public class ImageCache{
	/** 系统分配给每个程序的最大内存 **/
	private static final float maxMemory = (int) Runtime.getRuntime().maxMemory(); 
	/** LRU 内存缓存区 关键字 value形式为位图Bitmap    **/
	private LruCache cache = null;  

	/**
	 * f is the share of the maximum heap; for example, 0.125 of a 64 MB heap gives a limit of
	 * 8388608 bytes. That limit is compared against the per-bitmap byte sizes from BitmapLruCache.
	 */
	public ImageCache(float f){    	
    	log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ImageCache初始化,内存总大小" + maxMemory + "...");
    	/** 分配f比例的最大内存给 LRU 缓存区 **/    	
    	int size = (int) (maxMemory * f);  
    		
    	cache = new BitmapLruCache(this, size);
	}

	static void log(String msg) {
		Log.i("ImageCache", msg);
	}
	
	/**
	 * A null path returns null without touching the cache.
	 */
	public synchronized Bitmap getBitmap(String filePath, boolean delete) {
		Bitmap bm = null;
		if (filePath != null) {
			bm = (Bitmap) cache.get(filePath);
			if (delete) {
				cache.remove(filePath);
			}
		
			/** 检查位图是否回收，若被回收，则删除硬缓存中的key**/
			if(bm != null && bm.isRecycled()){
				cache.remove(filePath);
				bm = null;
			}
		}
		return bm;
	}

	/**
	 * 将一张新下载的图片加入当前cache
	 * @param filePath
	 * @param bm
	 */
	public synchronized void putBitmap(String filePath, Bitmap bm) {
		// An existing entry for the path is kept and the new bitmap is ignored, so a second put
		// never replaces or recycles the cached bitmap.
		if(cache.get(filePath) == null){
			if (filePath != null && bm != null) {
	    		/** 将新下载的位图加入 硬内存缓存区中 **/
				cache.put(filePath, bm);
			}
		}else{
			log("the res is aready exits");
		}
	}
}
