/*
 * Runs an automatic login for BrowseActivity behind a progress window; when the login does not
 * start, it hides the window and reloads data.
 */
package com.cyvolio.routerphoto;

import com.cyvolio.routerphoto.common.LoginManager;

class AutoLoginCallback implements Task {
	final BrowseActivity browseActivity;

	AutoLoginCallback(BrowseActivity self) {
		browseActivity = self;
	}

	@Override
	public void run() {
		LoginManager accountManager = LoginManager.getInstance();
		browseActivity.showRefreshingWindow(true, "自动登录中 ...");

		// Only a false return is handled here.
		if(!accountManager.autoLogin()) {
			browseActivity.showRefreshing(false);
			browseActivity.refreshData();
		}
		
	}
}
