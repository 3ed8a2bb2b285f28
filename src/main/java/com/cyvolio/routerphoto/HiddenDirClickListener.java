/*
 * Click handler for one directory row. It flips that row's flag, builds a comma-separated list of
 * the quoted names of every flagged directory, and hands that list to a background save task.
 */
package com.cyvolio.routerphoto;

import android.view.View;

class HiddenDirClickListener implements View.OnClickListener{
	
	private final int position;
	final HiddenDirAdapter adapter;
	
	HiddenDirClickListener(HiddenDirAdapter adapter, int position){
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		// The flag is toggled before the list is built, so the new state is included.
		if(adapter.activity.hiddenPathFlags[position]){
			adapter.activity.hiddenPathFlags[position] = false;
		}else{
			adapter.activity.hiddenPathFlags[position] = true;
		}
		
		// For example, names a, b, c with flags true, false, true give "a","c", and the string
		// stays empty when no row is flagged.
		String json = "";
		int length = adapter.activity.hiddenPathNames.length;
		for(int i=0; i<length; i++){
			if(adapter.activity.hiddenPathFlags[i]){
				if(json.equals("")){
					json += "\"" + adapter.activity.hiddenPathNames[i] + "\"";
				}else{
					json += ",\"" + adapter.activity.hiddenPathNames[i] + "\"";
				}
			}
		}
		new SaveHiddenDirsTask(this, json).execute(new Void[0]);
	}
}
