/*
 * Callback for a path-based page, carrying the start position the source reported.
 */
package com.cyvolio.routerphoto;

import java.util.ArrayList;

public interface PathListCallback {
	public void onListLoaded(ArrayList images, RequestState errorInfo, int startPos);
}
