/*
 * Click handler for one device row. When the row is not already selected, it stores the index in
 * the account manager and in previewType and refreshes the device list. Clicking the row that is
 * already selected does nothing.
 */
package com.cyvolio.routerphoto;

import android.view.View;

class OptionClickListener implements View.OnClickListener{
	
	private final int position;
	final OptionAdapter adapter;
	
	OptionClickListener(OptionAdapter adapter, int position){
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		if(adapter.activity.previewType != position){
			adapter.activity.accountManager.setSelectedIndex(position);
			adapter.activity.previewType = position;
			adapter.activity.updateListView(adapter.activity.deviceAdapter, adapter.activity.deviceListView);
		}
	}
}
