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
		if(task.activity.selectedItems.get(position)!=null){
            task.activity.selectedItems.remove(Integer.valueOf(position));
        }else{
            Map<String, String> ti = (Map<String, String>)task.activity.photoAdapter.getItem(position);
            task.activity.selectedItems.put(position, (String)ti.get("img"));
        }
        
        SelectPhotoListActivity.setSelectionTitle(task.activity, task.activity.selectedItems.size());
        task.activity.updateSelectionCount(task.activity.selectedItems.size(), task.activity.photoListView.getCount());
	}

}
