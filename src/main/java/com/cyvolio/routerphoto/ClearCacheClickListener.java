/*
 * Builds and shows the clear-cache confirmation dialog from the settings screen, wiring confirm to
 * ClearCacheConfirmListener and cancel to ClearCacheCancelListener, both given this listener so
 * they can reach the activity.
 */
package com.cyvolio.routerphoto;

import android.app.Dialog;
import android.view.View;

import com.cyvolio.routerphoto.common.DialogBuilder;

class ClearCacheClickListener implements View.OnClickListener {
	final SettingActivity activity;
	
	ClearCacheClickListener(SettingActivity activity){
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setMessage("确定要清除本地的临时文件吗？");
        builder.setPositiveButton("确定", new ClearCacheConfirmListener(this));
        builder.setNegativeButton("取消", new ClearCacheCancelListener(this));
        builder.setIconResource(R.drawable.icon_warn);
        Dialog dialog = builder.createDialog();

        dialog.show();
	}

}
