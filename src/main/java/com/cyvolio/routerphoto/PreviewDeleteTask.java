/*
 * Deletes a photo through BrowseActivity.deletePhoto on a background thread and passes the boolean
 * outcome to the activity's deleteHandler on the main thread. The context must be a
 * PreviewActivity, because both steps cast it to one.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

class PreviewDeleteTask extends AsyncTask<PhotoInfo, Object, Void>
{
    private WeakReference<Context> activityRef = null;

    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it; it stays
     * false if the activity was gone.
     */
    private boolean result = false;

    public PreviewDeleteTask(Context context)
    {
        activityRef = new WeakReference<Context>(context);
    }

    protected Void deletePhoto(PhotoInfo... params)
    {
        PreviewActivity activity = (PreviewActivity)activityRef.get();
        if (activity != null)
        {
            result = BrowseActivity.deletePhoto(activity, params[0]);
        }
        return null;
    }

    protected void showDeleteResult(Void aVoid)
    {
        super.onPostExecute(aVoid);
        PreviewActivity activity = (PreviewActivity)activityRef.get();
        if (activity != null)
        {
            activity.deleteHandler.onDeleteResult(result);
        }
    }

    @Override
    protected Void doInBackground(PhotoInfo... params)
    {
        return deletePhoto(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        showDeleteResult(result);
    }
}
