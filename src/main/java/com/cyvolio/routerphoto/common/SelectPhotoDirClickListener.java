/*
 * Click handler that opens SelectPhotoDirActivity, passing the caller's class name as the
 * "className" extra, unless LoginManager reports remote mode, in which case it shows a warning
 * toast and stops.
 */
package com.cyvolio.routerphoto.common;

import android.content.Intent;
import android.view.View;

import com.cyvolio.routerphoto.R;
import com.cyvolio.routerphoto.SelectPhotoDirActivity;
import com.cyvolio.routerphoto.ToastUtils;

class SelectPhotoDirClickListener implements View.OnClickListener {

	TitleBar host;

	SelectPhotoDirClickListener(TitleBar titleBar) {
		host = titleBar;
	}

	@Override
	public void onClick(View v) {
		if(LoginManager.getInstance().isRemoteMode())
		{
			ToastUtils.showToast(host.context, "无法在远程访问状态进行该操作！", R.drawable.icon_warn);
			return;
		}
		
		Intent intent = new Intent(host.context, SelectPhotoDirActivity.class);

		// Fully qualified name of the context's runtime class.
		intent.putExtra("className", host.context.getClass().getName());
		host.context.startActivity(intent);
	}

}
