/*
 * Runs ShareActivity.shareToQQ, then passes the activity and the id id_share_QQfriend to
 * com.umeng.a.f.a.
 */
package com.cyvolio.routerphoto;

import android.view.View;

class QqShareClickListener implements View.OnClickListener {
	final ShareActivity activity;
	
	QqShareClickListener(ShareActivity activity){
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
    	activity.shareToQQ();
    	com.umeng.a.f.a(activity, "id_share_QQfriend");
	}

}
