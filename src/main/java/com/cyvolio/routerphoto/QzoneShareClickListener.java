/*
 * Runs ShareActivity.shareToQzone, then passes the activity and the id id_share_QQzone to
 * com.umeng.a.f.a.
 */
package com.cyvolio.routerphoto;

import android.view.View;

class QzoneShareClickListener implements View.OnClickListener {
	final ShareActivity activity;
	
	QzoneShareClickListener(ShareActivity activity){
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
    	activity.shareToQzone();
    	com.umeng.a.f.a(activity, "id_share_QQzone");
	}

}
