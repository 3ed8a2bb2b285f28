/*
 * Main-thread handler for the codes ImageLoadRunnable sends: 0 hides the thumbnail through
 * showThumb(false), 1 clears the wait animation's background, and other codes are ignored.
 */
package com.cyvolio.routerphoto;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class PreviewHandler extends Handler
{
    /**
     * Held weakly so queued messages do not keep a closed activity alive; such messages are
     * dropped.
     */
    private WeakReference<PreviewActivity> activityRef = null;

    public PreviewHandler(PreviewActivity activity)
    {
        activityRef = new WeakReference<PreviewActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg)
    {
        PreviewActivity activity = activityRef.get();
        if (activity == null)
        {
            return;
        }
        super.handleMessage(msg);
        switch (msg.what)
        {
        case 0:
            activity.showThumb(false);
            break;
        case 1:
            activity.waitAniView.setBackgroundDrawable(null);
            break;
        default:
        }
    }
}
