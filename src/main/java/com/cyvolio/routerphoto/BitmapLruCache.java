/*
 * LRU cache of bitmaps keyed by path string for ImageCache, with its limit measured in bytes
 * rather than entries. Bitmaps that leave the cache are recycled.
 */
package com.cyvolio.routerphoto;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapLruCache extends LruCache {
	
	final ImageCache imageCache;

	BitmapLruCache(ImageCache imageCache, int size) {
		super(size);
		this.imageCache = imageCache;
	}

	protected int sizeOfBitmap(String key, Bitmap bm) {
		// Size is bytes per row times the row count. For example, a 100x100 ARGB_8888 bitmap
		// counts 400 * 100 = 40000 bytes toward the limit.
		return bm.getRowBytes() * bm.getHeight();
	}

	protected void onEntryEvicted(boolean evicted, String key, Bitmap oldValue,
			Bitmap newValue) {
		ImageCache.log("hard cache is full , push to soft cache");
		// Runs on eviction, explicit removal and replacement alike. The old bitmap is recycled
		// unless the same object was stored again, so a bitmap must not be drawn once it has left
		// the cache.
		if (oldValue != null) {
			 if(oldValue != newValue && !oldValue.isRecycled()){
				 ImageCache.log("位图内存释放。");
				 oldValue.recycle();
			 }
		}
	}
	
	@Override
	protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
		this.onEntryEvicted(evicted, (String)key, (Bitmap)oldValue, (Bitmap)newValue);
	}

	@Override
	protected int sizeOf(Object key, Object value) {
		return this.sizeOfBitmap((String)key, (Bitmap)value);
	}
}
