/*
 * An LruCache of thumbnails keyed by image path, whose limit is counted in bytes because each
 * entry weighs as much as its Bitmap's byte count.
 */
package com.cyvolio.routerphoto.common;

import android.graphics.Bitmap;
import android.util.LruCache;

class CheckableGridBitmapCache extends LruCache {
    final CheckablePhotoAdapter adapter;
    
    CheckableGridBitmapCache(CheckablePhotoAdapter a, int size) {
        super(size);
        adapter = a;
    }
    
    @Override
    protected int sizeOf(Object key, Object value) {
        return bitmapSize((String) key, (Bitmap) value);
    }
    
    protected int bitmapSize(String key, Bitmap value) {
        return value.getByteCount();
    }

}
