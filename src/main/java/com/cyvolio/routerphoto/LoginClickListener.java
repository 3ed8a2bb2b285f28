/*
 * Handles the settings login entry: clicks are ignored while loginInProgress is set; when logged
 * out it hides newImage and starts a login tagged setting, otherwise it opens MyAccountActivity.
 */
package com.cyvolio.routerphoto;

import android.content.Intent;
import android.view.View;

class LoginClickListener implements View.OnClickListener {
	final SettingActivity activity;
	
	LoginClickListener(SettingActivity activity){
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.loginInProgress) {
			if(!activity.accountManager.loggedIn){
			  activity.loginInProgress = true;
			  activity.newImage.setVisibility(View.INVISIBLE);
			  activity.accountManager.markPreference("uFirstLoginClick");
			   // A false return means no login started, so the flag is cleared to allow another
			   // click.
			   if(!activity.accountManager.login("setting")){
				    activity.loginInProgress=false;
			   }
			}else{
				Intent myaccountIntent=new Intent(activity,MyAccountActivity.class);
				activity.startActivity(myaccountIntent);
			}
		}
	}
}
