/*
 * Toggles one grid photo on tap: selectedPhotos maps grid position to image path, so a position
 * already present is removed and a missing one is added with the adapter item's img value. The
 * upload and select-all buttons are then refreshed with the new count.
 */
package com.cyvolio.routerphoto;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class PhotoItemClickListener implements AdapterView.OnItemClickListener {

	final LoadPhotosTask task;
	
	PhotoItemClickListener(LoadPhotosTask task){
		this.task=task;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if(task.activity.selectedPhotos.get(position)!=null){
            task.activity.selectedPhotos.remove(Integer.valueOf(position));
        }else{
            Map<String, String> ti = (Map<String, String>)task.activity.adapter.getItem(position);
            task.activity.selectedPhotos.put(position, ti.get("img"));
        }
        
        task.activity.updateUploadButton(task.activity.selectedPhotos.size());
        task.activity.updateSelectAllButton(task.activity.selectedPhotos.size(), task.activity.gridView.getCount());
	}

}
