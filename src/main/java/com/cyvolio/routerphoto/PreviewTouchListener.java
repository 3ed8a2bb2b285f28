/*
 * Touch handler for the preview image that adds pinch zoom on top of the activity's own gesture
 * handling. Two-finger moves scale the image step by step using the distance kept in the activity,
 * and spreading the fingers apart hides the popup bar. Other events go to the activity or the
 * image view.
 */
package com.cyvolio.routerphoto;

import android.view.MotionEvent;
import android.view.View;

class PreviewTouchListener implements android.view.View.OnTouchListener {
	
	PreviewTouchListener(PreviewActivity activity) {
		this.activity = activity;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		// All events are consumed.
		switch(event.getAction() & MotionEvent.ACTION_MASK)
		{
			default:
				this.activity.handleTouchEvent(event);
				break;
				
			case MotionEvent.ACTION_MOVE:
				if(event.getPointerCount() == 2) {
					this.activity.curDistance = this.activity.getSpacing(event);
					// Changes of 5 or less are ignored. lastDistance is updated after each step,
					// so scaling compounds: going from 100 to 110 gives a scale of 1.1.
					if(Math.abs(this.activity.curDistance - this.activity.lastDistance) > 5F) {
						float scale = this.activity.curDistance / this.activity.lastDistance;
						this.activity.imageView.setScale(scale);
						this.activity.lastDistance = this.activity.curDistance;
					} 
				} else {
					this.activity.imageView.onTouchEvent(event);
				} 
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				this.activity.imageView.onTouchEvent(event);
				this.activity.lastDistance = this.activity.getSpacing(event);
				// Both distances start equal, so the later check compares the final spread with
				// the spread at the start of the gesture.
				this.activity.startDistance = this.activity.getSpacing(event);
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// When two pointers were down, a release with the fingers wider apart than at the
				// start hides the popup bar.
				if(event.getPointerCount() == 2) {
					this.activity.imageView.onTouchEvent(event);
					this.activity.curDistance = this.activity.getSpacing(event);
					if(this.activity.curDistance > this.activity.startDistance)
						this.activity.hidePopupBar();
				} 
				break;
		}
		return true;
	}
	
	final PreviewActivity activity;
}
