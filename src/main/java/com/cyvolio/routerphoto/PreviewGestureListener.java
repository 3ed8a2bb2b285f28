/*
 * Gesture handling for PreviewActivity: flings switch between photos, and while the popup bar is
 * visible, scrolls drag the image sideways. The other callbacks only log.
 */
package com.cyvolio.routerphoto;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class PreviewGestureListener implements GestureDetector.OnGestureListener
{
    final PreviewActivity activity;

    PreviewGestureListener(PreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        PreviewActivity.log("onDown");
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        PreviewActivity.log("onFling" + activity.popupBar.isShowing() + activity.waitAniView.getVisibility());

        boolean inner = false;

        // Switching needs switchEnabled plus one of these: the popup bar showing, the wait
        // animation not GONE, or an errorView present; otherwise the fling returns false.
        if (activity.switchEnabled && (activity.popupBar.isShowing() || activity.waitAniView.getVisibility() != View.GONE || activity.errorView != null))
        {


            // Positive velocityX means the finger moved right, which goes to the previous photo;
            // at either end the image snaps back and a toast says the first or last photo is
            // reached.
            if (velocityX > 0)
            {
                if (activity.moveToPrevious())
                    activity.showPhoto(2);
                else
                {
                    activity.restoreImagePosition();
                    ToastUtils.showTimedToast(activity, "已到达第一张", false);
                }
            }
            else if (velocityX < 0)
            {
                if (activity.moveToNext())
                    activity.showPhoto(1);
                else
                {
                    activity.restoreImagePosition();
                    ToastUtils.showTimedToast(activity, "已到达最后一张", false);
                }
            }
            // A zero horizontal velocity switches nothing but still counts as handled.
            inner = true;
        }

        return inner;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        PreviewActivity.log("onLongPress");
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        boolean inner = false;
        if (activity.popupBar.isShowing())
        {
            // The offset is the total drag since the down event, not distanceX, so the image
            // follows the finger: dragging 120 px left gives left = -120.
            int left = (int)(e2.getRawX() - e1.getRawX());
            activity.imageView.layout(left, activity.imageView.getTop(), left + activity.imageView.getWidth(), activity.imageView.getBottom());
            inner = true;
        }
        return inner;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
        PreviewActivity.log("onShowPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        PreviewActivity.log("onSingleTapUp");
        return true;
    }
}
