/*
 * Deletes selected photos in the background, then drops them from BrowseActivity's photo list.
 * Callers claim the shared running flag with tryBegin, fill entries with addEntries and execute;
 * doInBackground records each deletion result, and onPostExecute removes the photos that were
 * deleted, shows a count toast and clears the flag.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

class DeletePhotosTask extends AsyncTask<String, String, Integer> {
	/**
	 * Static, so the guard spans every instance; only onDeleteFinished resets it.
	 */
	private static boolean running = false;
	private ArrayList<DeleteEntry> entries = new ArrayList<DeleteEntry>();
	/**
	 * Weak, so a closed activity is not held; each step returns early once it is gone.
	 */
	private WeakReference activityRef = null;

	public DeletePhotosTask(Context context) {
		this.activityRef = new WeakReference(context);
	}
	
	protected Integer deleteSelected(String... filenames) {
		BrowseActivity browseActivity = (BrowseActivity) activityRef.get();
		if (browseActivity == null) {
			return 0;
		}
		PhotoListAdapter adapter = browseActivity.photoListView
				.getRealAdapter();
		if (adapter == null) {
			return 0;
		}
		// Positions from selection time are used as they are; nothing is removed here, so they
		// stay valid for the whole loop.
		for(int i = 0; i < entries.size(); ++ i){
			DeleteEntry de = entries.get(i);
			PhotoInfo pi = (PhotoInfo) adapter.photos.get(de.index);
			de.marked = browseActivity.deletePhoto(browseActivity, pi);
		}
		return 0;
	}

	protected void onDeleteFinished(Integer result) {
		super.onPostExecute(result);

		BrowseActivity browseActivity = (BrowseActivity) activityRef.get();
		if (browseActivity == null) {
			running = false;
			return;
		}
		PhotoListAdapter adapter = browseActivity.photoListView
				.getRealAdapter();
		if (adapter == null) {
			running = false;
			return;
		}

		int markedCount = 0;
		int failedCount = 0;
		// Sorting ascending and then reversing removes from the highest position down, so earlier
		// removals never shift later ones; for positions 2 and 5, removing 5 first leaves 2 in
		// place, while removing 2 first would move the photo at 5 to 4.
		Collections.sort(entries, new EntryIndexComparator(this));
		Collections.reverse(entries);
		BrowseActivity.log("**size1="+adapter.photos.size());
		for (int i = 0; i < entries.size(); ++i) {
			DeleteEntry de = entries.get(i);
			int index = de.index;
			BrowseActivity.log("remove entry pi index = " + index);
			if (de.marked) {
				adapter.photos.remove(index);
				++markedCount;
			} else {
				++failedCount;
			}
		}
		BrowseActivity.log("**size2="+adapter.photos.size());
		if (failedCount > 0) {
			ToastUtils.showTimedToast(browseActivity,
					"已删除" + markedCount + "张图片，有" + failedCount
							+ "张图片删除失败。", false);
		} else {
			ToastUtils.showTimedToast(browseActivity,
					"成功删除" + markedCount + "张图片。", false);
		}
		if (markedCount > 0) {
			adapter.rebuildGroupsAndRows();
			adapter.notifyDataSetChanged();
		}
		BrowseActivity.log("**size3="+adapter.photos.size());
		running = false;
	}

	public void addEntries(Map<String, Integer> items) {
		for (Map.Entry<String, Integer> e : items.entrySet()) {
			DeleteEntry de = new DeleteEntry(this);
			// not marked, because in the initial state, the deletion didn't
			// begin.
			de.marked = false;
			// The map value is the adapter position; keys are dropped.
			de.index = e.getValue();
			entries.add(de);
		}
	}

	public boolean tryBegin() {
		if (running) {
			return false;
		}
		running = true;
		return true;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return deleteSelected(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		onDeleteFinished(result);
	}

}
