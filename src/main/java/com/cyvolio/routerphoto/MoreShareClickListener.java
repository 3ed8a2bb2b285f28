/*
 * Runs ShareActivity.shareMore, then passes the activity and the id id_share_more to
 * com.umeng.a.f.a.
 */
package com.cyvolio.routerphoto;

import android.view.View;

class MoreShareClickListener implements View.OnClickListener {
	final ShareActivity activity;
	
	MoreShareClickListener(ShareActivity activity){
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
    	activity.shareMore();
    	com.umeng.a.f.a(activity, "id_share_more");
	}

}
