/*
 * Click handler that finishes the title bar's activity and plays the zoom-out transition.
 */
package com.cyvolio.routerphoto.common;

import android.app.Activity;
import android.view.View;

import com.cyvolio.routerphoto.R;

/**
 * 关闭窗口按钮点击监听
 *
 */
class CloseActivityClickListener implements View.OnClickListener {
	
	TitleBar host;

	CloseActivityClickListener(TitleBar titleBar) {
		host = titleBar;
	}

	@Override
	public void onClick(View v) {
		// A non-Activity context makes the click do nothing.
		if (host.context instanceof Activity) {
			Activity activity = (Activity) host.context;
			activity.finish();
			// Called right after finish so the animation applies to this closing.
			activity.overridePendingTransition(R.anim.zoom_big_enter,R.anim.zoom_big_exit);
		}
	}

}
