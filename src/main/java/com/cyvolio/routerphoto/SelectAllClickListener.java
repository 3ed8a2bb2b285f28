/*
 * Toggles select-all on the photo grid, keeping its state in the button's tag: a missing or
 * non-true tag means select every photo, true means clear them all.
 */
package com.cyvolio.routerphoto;

import android.view.View;
import android.widget.Button;

import java.util.Map;

class SelectAllClickListener implements View.OnClickListener {
	final SelectPhotoListActivity activity;
	
	SelectAllClickListener(SelectPhotoListActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		
        if (tag == null || !Boolean.parseBoolean(tag.toString())) {
		    // An empty grid leaves the tag and label unchanged.
		    if (activity.gridView.getCount() == 0) {
                return;
            }
		    // Rebuilt from scratch so selectedPhotos holds exactly every position with its img
		    // path, e.g. positions 0 to 9 for ten photos.
		    activity.selectedPhotos.clear();
		    Map<String, String> ti;
            for (int pos = 0; pos < activity.gridView.getCount(); pos++) {
                activity.gridView.setItemChecked(pos, true);
                ti = (Map<String, String>) activity.adapter.getItem(pos);
                activity.selectedPhotos.put(pos, ti.get("img"));
            }
            
            // Tag true makes the next click clear the selection.
            v.setTag(true);
            ((Button)v).setText("取消");
        } else {
            activity.selectedPhotos.clear();
            for (int pos = 0; pos < activity.gridView.getCount(); pos++) {
                activity.gridView.setItemChecked(pos, false);
            }
            
            v.setTag(false);
            ((Button)v).setText("全选");
        }
        
        // Only the upload button is refreshed here; the select-all label was already set above.
        activity.updateUploadButton(activity.selectedPhotos.size());
		
	}

}
