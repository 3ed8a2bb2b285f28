/*
 * Callback that asks the browse activity to load more items when triggered.
 */
package com.cyvolio.routerphoto;

class BrowseLoadMoreCallback implements Callback {

	final BrowseActivityBase activity;

	BrowseLoadMoreCallback(BrowseActivityBase activity) {
		this.activity = activity;
	}

	public void onAction() {
		activity.loadMore();
	}
}
