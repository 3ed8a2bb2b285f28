/*
 * Background task that fetches directory status from the remote source and fills the account
 * activity's parallel name and flag arrays, hidden directories first. On success it attaches the
 * adapter and makes the list and its title visible on the UI thread.
 */
package com.cyvolio.routerphoto;

import android.os.AsyncTask;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoadHiddenDirsTask extends AsyncTask {
	
	final MyAccountActivity activity;
	
	LoadHiddenDirsTask(MyAccountActivity activity){
		this.activity = activity;
	}
		
    protected String loadDirs(Void... params) {		
		// This runs on the worker thread; the arrays written here are read by the adapter only
		// after onPostExecute attaches it.
		JSONObject json = new RemotePhotoSource().requestStatusObject(activity.appContext);
		String status = null;
		try {
			JSONArray statusArr = json.getJSONArray("data");
			int statusCounts = statusArr.length();
			// Both arrays are sized to the full entry count, and the two passes below share one
			// index that ends at statusCounts.
			activity.hiddenPathNames = new String[statusCounts];
			activity.hiddenPathFlags = new Boolean[statusCounts];
			
			// hidden directories first, then the visible ones
			int index = 0;
			for(int i=0; i<statusCounts; i++){
				JSONObject dirJson = (JSONObject) statusArr.get(i);
				int hide = dirJson.getInt("hide");
				// For example, entries A (hide 0), B (hide 1) and C (hide 0) give names B, A, C
				// with flags true, false, false.
				if(hide == 1){
					activity.hiddenPathNames[index] = dirJson.getString("dir");
					activity.hiddenPathFlags[index] = true;
					index++;
				}
			}
			
			for(int i=0; i<statusCounts; i++){
				JSONObject dirJson = (JSONObject) statusArr.get(i);
				int hide = dirJson.getInt("hide");
				if(hide != 1){
					activity.hiddenPathNames[index] = dirJson.getString("dir");
					activity.hiddenPathFlags[index] = false;
					index++;
				}
			}
			
			status = "success";
		} catch (JSONException e) {
			// A missing key or a wrong type leaves status null, so the list is not shown.
			e.printStackTrace();
		}
        return status;
    }

    protected void onDirsLoaded(String status) {
    	// Only the exact string success makes the list and its title visible.
    	if(status != null && status.equals("success")) {
    		activity.hiddenPathView.setAdapter(activity.hiddenPathAdapter);
        	MyAccountActivity.setListViewHeight(activity.hiddenPathView);
        	activity.hiddenPathView.setVisibility(View.VISIBLE);
        	activity.hiddenPathTitleView.setVisibility(View.VISIBLE);
    	}
    }

	@Override
	protected Object doInBackground(Object... params) {
		return loadDirs((Void[])params);
	}
	
	@Override
    protected void onPostExecute(Object result) {
		onDirsLoaded((String)result);
	}
}
