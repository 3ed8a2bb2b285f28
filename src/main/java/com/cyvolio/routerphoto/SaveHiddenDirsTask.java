/*
 * Background task that sends the quoted directory list to the remote source and reads back its
 * status. It then refreshes the directory list on the UI thread.
 */
package com.cyvolio.routerphoto;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

class SaveHiddenDirsTask extends AsyncTask {
	
	private final String json;
	/**
	 * The click listener that started the save; the activity is reached through its adapter.
	 */
	final HiddenDirClickListener adapter;
	
	SaveHiddenDirsTask(HiddenDirClickListener adapter, String json){
		this.adapter = adapter;
		this.json = json;
	}
		
    protected String save(Void... params) {		
		JSONObject json = new RemotePhotoSource().requestJsonObject(adapter.adapter.activity.appContext,this.json);
		// A missing or non-integer status leaves 0, which counts as success, while any nonzero
		// status gives error.
		int status = 0;
		String result = "";
		try {
			status = json.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(status != 0){
			result = "error";
		}
        return result;
    }

    protected void onSaved(String status) {
    	// The list is refreshed whatever the result, so it shows the locally toggled flags.
    	adapter.adapter.activity.updateListView(adapter.adapter.activity.hiddenPathAdapter, adapter.adapter.activity.hiddenPathView);
    }

	@Override
	protected Object doInBackground(Object... params) {
		return save((Void[])params);
	}
	
	@Override
    protected void onPostExecute(Object result) {
		onSaved((String)result);
	}
}
