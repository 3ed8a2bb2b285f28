/*
 * Calls ShareActivity.shareToWeixin with true, then passes the activity and id id_share_wxfriend
 * to com.umeng.a.f.a.
 */
package com.cyvolio.routerphoto;

import android.view.View;

class WxFriendShareClickListener implements View.OnClickListener {
	final ShareActivity activity;
	
	WxFriendShareClickListener(ShareActivity activity){
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
    	activity.shareToWeixin(true);
    	com.umeng.a.f.a(activity, "id_share_wxfriend");
	}

}
