/*
 * Loads photos under one path off the UI thread. doInBackground calls the connector's blocking
 * fetchPhotosByPath and stores the ListResult, then onPostExecute passes its images, errorInfo and
 * startPos to the callback on the UI thread. The String result is always null.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.AsyncTask;

class PhotosByPathTask extends AsyncTask<Void, Void, String> {
    final PhoneConnector owner;
    private final Context context;
    private final String path;
    private final int limit;
    private ListResult result;
    private final PathListCallback callback;
    
    PhotosByPathTask(PhoneConnector owner, Context context, String path, int limit,
            PathListCallback callback) {
        this.owner = owner;
        this.context = context;
        this.path = path;
        this.limit = limit;
        this.callback = callback;
    }
    
    protected String fetchInBackground(Void... params) {
        
        result = owner.fetchPhotosByPath(context, path, limit);
        return null;
    }

    /**
     * startPos stays at the ListResult's initial value unless the reply was parsed past its status
     * check; a null callback drops everything.
     */
    protected void deliverResult(String result) {
        if(callback!=null)
            callback.onListLoaded(this.result.images, this.result.errorInfo, this.result.startPos);
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchInBackground(params);
    }
    
    @Override
    protected void onPostExecute(String str) {
        deliverResult(str);
    }

}
