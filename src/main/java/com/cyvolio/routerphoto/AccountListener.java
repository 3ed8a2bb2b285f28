package com.cyvolio.routerphoto;

import com.cyvolio.routerphoto.common.LoginListener;
import com.cyvolio.routerphoto.common.LoginManager;

/**
 * Reacts to login events by refreshing data or showing the offline view.
 */
class AccountListener implements LoginListener {

	final BrowseActivityBase activity;

	AccountListener(BrowseActivityBase activity) {
		this.activity = activity;
	}

	public void onDeviceSwitched() {
		BrowseActivityBase.log("onSwitchDevice " + LoginManager.getInstance().loginFrom);
		if (!LoginManager.getInstance().getIsBrowsingPhone()) {
			// The image token is cleared before refreshing only when browsing the router.
			LoginManager.getInstance().setImageToken("");
			activity.refreshData();
		}
	}

	public void onLogout(boolean lanDeviceListed) {
		BrowseActivityBase.log("onLogOut " + LoginManager.getInstance().loginFrom);
		// The offline view appears only for router browsing and when no LAN device is listed.
		if (!LoginManager.getInstance().getIsBrowsingPhone() && !lanDeviceListed)
			activity.showOfflineView();
	}

	public void onLogin(boolean ok, String from) {
		BrowseActivityBase.log("onLogIn " + LoginManager.getInstance().loginFrom);
		activity.showRefreshing(false);
		// When browsing the phone, only an "auto" login refreshes. For the router, success or an
		// "auto" source refreshes, and a failed "browse" login shows the error dialog.
		if (LoginManager.getInstance().getIsBrowsingPhone()) {
			// from must not be null here.
			if (from.equals("auto"))
				activity.refreshData();
		} else if (ok) {
			activity.refreshData();
		} else if (from.equals("auto")) {
			activity.refreshData();
		} else if (from.equals("browse")) {
			LoginManager.getInstance().showErrorDialog(activity);
		}
	}
}
