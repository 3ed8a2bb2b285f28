/*
 * Runs after a preview transition animation ends. It sets the activity's loading flag, restores
 * the pending bitmap, and then either continues auto play with switching disabled or shows the
 * controls and re-enables switching.
 */
package com.cyvolio.routerphoto;

import android.view.animation.Animation;

class PreviewAnimationListener implements android.view.animation.Animation.AnimationListener {
	
	PreviewAnimationListener(PreviewActivity activity) {
		this.activity = activity;
	}
	
	public void onAnimationEnd(Animation animation) {
		this.activity.loading = true;
		if(this.activity.pendingBitmap == null)
			PreviewActivity.log("mCurBitmap null");
		else
			PreviewActivity.log("mCurBitmap set");
		this.activity.restoreBitmap();
		if(this.activity.autoPlaying) {
			this.activity.setSwitchEnabled(false);
			this.activity.playNext();
		} else {
			this.activity.setControlsVisible(true);
			this.activity.setSwitchEnabled(true);
		}
	}
	public void onAnimationRepeat(Animation animation) {
	}
	public void onAnimationStart(Animation animation) {
	}
	final PreviewActivity activity;
}
