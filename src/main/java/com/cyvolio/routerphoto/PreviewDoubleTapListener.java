/*
 * Tap handling for the preview image. A double tap restores the image position when
 * imageView.hasFrame is set and otherwise zooms 3x around the tap point. A confirmed single tap
 * toggles the popup bar and restores the position. Both tap handlers reset touchMode to NONE
 * first, and all three methods return false.
 */
package com.cyvolio.routerphoto;

import android.view.GestureDetector;
import android.view.MotionEvent;

class PreviewDoubleTapListener implements GestureDetector.OnDoubleTapListener
{
    final PreviewActivity activity;

    PreviewDoubleTapListener(PreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        activity.imageView.touchMode = TouchMode.NONE;
        
        activity.hidePopupBar();

        if (activity.imageView.hasFrame)
        {
            activity.restoreImagePosition();
        }
        else
        {
            // Raw coordinates are relative to the screen, not to the view.
            activity.imageView.scaleAroundPoint(3.0f, (int)e.getRawX(), (int)e.getRawY());
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        activity.imageView.touchMode = TouchMode.NONE;

        activity.togglePopupBar();
        activity.restoreImagePosition();
        return false;
    }
}
