/*
 * Finishes screen setup for the preview once layout has happened. It reads the status bar height
 * from the decor view's visible frame and passes the screen size to the image view, swapping width
 * and height when that view is landscape.
 */
package com.cyvolio.routerphoto;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

class PreviewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	PreviewLayoutListener(PreviewActivity activity) {
		this.activity = activity;
	}
	 
	public void onGlobalLayout() {
		// The check makes this run once; if rect.top comes back 0, it runs again on the next
		// layout.
		if(this.activity.statusBarHeight == 0) {
			Rect rect = new Rect();
			Window window = this.activity.getWindow();
			View view = window.getDecorView();
			view.getWindowVisibleDisplayFrame(rect);
			this.activity.statusBarHeight = rect.top;
			if(this.activity.imageView.landscape) {
				this.activity.imageView.setScreenHeight(this.activity.screenWidth);
				this.activity.imageView.setScreenWidth(this.activity.screenHeight);
			} else {
				this.activity.imageView.setScreenHeight(this.activity.screenHeight);
				this.activity.imageView.setScreenWidth(this.activity.screenWidth);
			} 
		} 
	}
	final PreviewActivity activity;
}
