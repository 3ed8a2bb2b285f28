/*
 * Shared map from tags to weakly held item views. take returns the view if it has not been
 * collected and removes the tag every time, so a stored view can be taken only once.
 */
package com.cyvolio.routerphoto;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/** 
 * 弱引用缓存
 */
public class WeakViewCache {
	/**
	 * The map is static, so every instance uses the same entries.
	 */
	private static HashMap cache = new HashMap();
	private static WeakViewCache instance = null;
	
	public static WeakViewCache getInstance() {
		if (instance == null) {
			instance = new WeakViewCache();
		}
		return instance;
	}
	
	public PhotoItemView take(String tag) {
		Object obj = null;
		// null results when the tag is absent or the view has already been collected.
		WeakReference ref = (WeakReference) cache.get(tag);
		if (ref != null) {
			obj = ref.get();
		}
		cache.remove(tag);
		return (PhotoItemView) obj;
	}
	
	public void put(String tag, PhotoItemView item) {
		WeakReference ref = new WeakReference(item);
		cache.put(tag, ref);
	}
}
