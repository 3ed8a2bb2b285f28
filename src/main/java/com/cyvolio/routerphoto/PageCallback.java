package com.cyvolio.routerphoto;

import java.util.ArrayList;

/**
 * Callbacks for a requested page of photos: the loaded page, then the end of the request.
 */
interface PageCallback {

	/**
	 * The implementations here treat an empty list as a separate case.
	 */
	public abstract void onPageLoaded(ArrayList photos);

	public abstract void onRequestDone();
}
