/*
 * Completion callback that tells the month screen's photo list view its refresh has completed.
 */
package com.cyvolio.routerphoto;

class ShowDataCallback implements CompletionCallback {
	
	final BrowseByMonthActivity activity;
	
	ShowDataCallback(BrowseByMonthActivity activity){
		this.activity = activity;
	}

	@Override
	public void onComplete() {
		activity.photoListView.onRefreshComplete();
	}

}
