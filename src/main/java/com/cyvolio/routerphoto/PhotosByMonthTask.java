/*
 * Loads one page of the month photo list off the UI thread. doInBackground calls the connector's
 * blocking fetchPhotosByMonth and stores the ListResult, then onPostExecute hands its images and
 * errorInfo to the callback on the UI thread. The String result is always null and unused.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.AsyncTask;

class PhotosByMonthTask extends AsyncTask<Void, Void, String> {
    final PhoneConnector owner;
    private final Context context;
    private final int offset;
    private final int limit;
    private ListResult result;
    private final MonthListCallback callback;

    PhotosByMonthTask(PhoneConnector owner, Context context, int offset,
            int limit, MonthListCallback callback) {
        this.owner = owner;
        this.context = context;
        this.offset = offset;
        this.limit = limit;
        this.callback = callback;

    }

    protected String fetchInBackground(Void... params) {
        result = owner.fetchPhotosByMonth(context, offset, limit);
        return null;
    }

    /**
     * Reads the field written in the background, which AsyncTask makes visible here; with a null
     * callback nothing is delivered.
     */
    protected void deliverResult(String result) {
        if(callback!=null)
            callback.onListLoaded(this.result.images, this.result.errorInfo);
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
