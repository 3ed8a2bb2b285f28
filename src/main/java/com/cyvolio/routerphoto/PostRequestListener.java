/*
 * Month list callback that passes the loaded results and state, together with its reset flag, to
 * the month browsing screen. It then runs the optional completion callback and clears the screen's
 * requesting flag.
 */
package com.cyvolio.routerphoto;

import java.util.ArrayList;

class PostRequestListener implements MonthListCallback {

	final BrowseByMonthActivity activity;
	private final boolean reset;
	private final CompletionCallback callback;

	PostRequestListener(BrowseByMonthActivity activity, boolean reset,
			CompletionCallback callback) {
		this.activity = activity;
		this.reset = reset;
		this.callback = callback;
	}

	@Override
	public void onListLoaded(ArrayList result, RequestState state) {
		BrowseByMonthActivity.log("enter onPostRequest");
		activity.onMonthListLoaded(result, state, reset);
		if (this.callback != null) {
			this.callback.onComplete();
		}
		// requesting is cleared only after the callback, so code running inside the callback still
		// sees it set.
		activity.requesting = false;
		BrowseByMonthActivity.log("leave BrowseActivityBase.onPostRequest");
	}
}
