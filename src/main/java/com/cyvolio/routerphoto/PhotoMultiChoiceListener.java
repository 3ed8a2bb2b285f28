/*
 * Mirrors each checked or unchecked grid cell into the activity's selectedPhotos map, keyed by
 * position and holding the cell's "img" value, then refreshes the upload and select-all buttons
 * from the map's size. All the state it touches belongs to the activity reached through the task.
 */
package com.cyvolio.routerphoto;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import java.util.Map;

/**
 * Keeps the selection like PhotoItemClickListener. The grid uses CHOICE_MODE_MULTIPLE, not
 * _MODAL, so the framework does not call it.
 */
class PhotoMultiChoiceListener implements AbsListView.MultiChoiceModeListener {

	final LoadPhotosTask task;
	
	PhotoMultiChoiceListener(LoadPhotosTask task){
		this.task=task;
	}
	
	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		if(checked){
			// The adapter's items are string maps; the selection keeps only the "img" entry for
			// that position.
			Map<String, String> ti = (Map<String, String>)task.activity.adapter.getItem(position);
			task.activity.selectedPhotos.put(position, ti.get("img"));
		}else{
			task.activity.selectedPhotos.remove(Integer.valueOf(position));
		}
		task.activity.updateUploadButton(task.activity.selectedPhotos.size());
		task.activity.updateSelectAllButton(task.activity.selectedPhotos.size(), task.activity.gridView.getCount());
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Returning true lets the action mode start; the other callbacks leave its menu as it is.
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}
}
