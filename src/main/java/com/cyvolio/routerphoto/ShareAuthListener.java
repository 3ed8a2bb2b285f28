/*
 * Implements b from com.tencent.tauth for the share screen; only the method taking a d acts,
 * showing a short failure toast.
 */
package com.cyvolio.routerphoto;

import android.widget.Toast;

import com.tencent.tauth.b;
import com.tencent.tauth.d;

class ShareAuthListener implements b {
	final ShareActivity activity;
	
	ShareAuthListener(ShareActivity activity){
		this.activity=activity;
	}

	@Override
	public void a() {   	
    	
    }

	@Override
	public void a(d error) {
		Toast.makeText(activity.getApplicationContext(), "分享失败，请确认您是否安装了QQ", Toast.LENGTH_SHORT).show();
    }

	@Override
	public void a(Object response) {
		
    }
}
