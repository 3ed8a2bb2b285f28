/*
 * Completion callback that calls showRefreshing(false) on the month browsing screen once loading
 * finishes.
 */
package com.cyvolio.routerphoto;

class ReloadCallback implements CompletionCallback {
	
	final BrowseByMonthActivity activity;
	
	ReloadCallback(BrowseByMonthActivity activity){
		this.activity = activity;
	}

	@Override
	public void onComplete() {
		activity.showRefreshing(false);
	}

}
