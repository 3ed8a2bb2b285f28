package com.cyvolio.routerphoto.common;

/**
 * Told by LoginManager about logins, logouts and device switches; from is "browse", "setting" or
 * "auto".
 */
public interface LoginListener {
	void onLogin(boolean ok, String from);

	/**
	 * lanDeviceListed tells whether the LAN router is still listed after logout.
	 */
	void onLogout(boolean lanDeviceListed);

	void onDeviceSwitched();
}
