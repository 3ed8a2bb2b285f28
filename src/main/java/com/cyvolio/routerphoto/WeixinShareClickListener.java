/*
 * Calls ShareActivity.shareToWeixin with false, then passes the activity and id id_share_weixin to
 * com.umeng.a.f.a.
 */
package com.cyvolio.routerphoto;

import android.view.View;

class WeixinShareClickListener implements View.OnClickListener {
	final ShareActivity activity;
	
	WeixinShareClickListener(ShareActivity activity){
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
    	activity.shareToWeixin(false);
    	com.umeng.a.f.a(activity, "id_share_weixin");
	}
}
