/*
 * Click handler that starts SettingActivity from the title bar's context and then records a
 * preference mark through LoginManager.
 */
package com.cyvolio.routerphoto.common;

import android.content.Intent;
import android.view.View;

import com.cyvolio.routerphoto.SettingActivity;

class OpenSettingClickListener implements View.OnClickListener {

	TitleBar host;

	OpenSettingClickListener(TitleBar titleBar) {
		host = titleBar;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(host.context, SettingActivity.class);
		// No FLAG_ACTIVITY_NEW_TASK is set, so the context must be an Activity for this start to
		// succeed.
		host.context.startActivity(intent);
		
		LoginManager.getInstance().markPreference("uFirstSettingClick");
	}
}
