/*
 * Handles a SettingLoginTask's login outcome: it hides the loading view, refreshes login state if
 * accountManager.loggedIn is set (not the ok argument), shows an error dialog only for logins from
 * setting, then unregisters activity.authHelper.
 */
package com.cyvolio.routerphoto;

import com.cyvolio.routerphoto.common.LoginListener;

class LoginResultListener implements LoginListener {
	final SettingLoginTask task;
	
	LoginResultListener(SettingLoginTask task){
		this.task=task;
	}

	@Override
	public void onLogin(boolean ok,String from) {
		task.activity.showLoading(false, "");
		if(task.activity.accountManager.loggedIn){
			task.activity.refreshLoginState();
		}else{
			if(from.equals("setting")){
				task.activity.accountManager.showErrorDialog(task.activity);
			}
		}
		task.activity.accountManager.removeListener(task.activity.authHelper);
	}
	
	@Override
	public void onLogout(boolean lanDeviceListed) {
		
	}
	
	@Override
	public void onDeviceSwitched() {
		
	}
}
