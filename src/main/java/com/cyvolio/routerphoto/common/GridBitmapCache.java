/*
 * A byte-sized LruCache for grid thumbnails: entries are keyed by path, and each one costs its
 * Bitmap's getByteCount().
 */
package com.cyvolio.routerphoto.common;

import android.graphics.Bitmap;
import android.util.LruCache;

class GridBitmapCache extends LruCache {
    final PhotoGridAdapter adapter;
    
    GridBitmapCache(PhotoGridAdapter a, int size) {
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
