/*
 * Delete button handler for the selection menu. It does nothing without an adapter, and it shows
 * the remote-unavailable toast when browsing the router in remote mode. Otherwise it asks for
 * confirmation with a dialog whose message counts the selected photos.
 */
package com.cyvolio.routerphoto;

import android.app.Dialog;
import android.view.View;

import com.cyvolio.routerphoto.common.DialogBuilder;
import com.cyvolio.routerphoto.common.LoginManager;

class DeleteSelectedListener implements View.OnClickListener {
	final ImageMenuView owner;

	DeleteSelectedListener(ImageMenuView owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		BrowseActivity activity = (BrowseActivity) owner.context;
		PhotoListAdapter adapter = activity.photoListView
				.getRealAdapter();
		// The outer if has no braces, so the final else belongs to it and returns when there is no
		// adapter.
		if (adapter != null) if (!LoginManager.getInstance()
				.getIsBrowsingPhone()
				&& LoginManager.getInstance().isRemoteMode()) {
			ToastUtils.showRemoteUnavailable(activity);
			return;
		} else {
			DialogBuilder builder = new DialogBuilder(owner.context);
            builder.setMessage("确定删除这 " + adapter.selectedPhotos.size() + " 张照片吗？");
            builder.setPositiveButton("确定", new DeleteConfirmListener(this, adapter, activity));
            builder.setNegativeButton("取消", new DeleteCancelListener(this));
            builder.setIconResource(R.drawable.icon_warn);
            Dialog dialog = builder.createDialog();
            dialog.show();
		} else
			return;
	}
}
