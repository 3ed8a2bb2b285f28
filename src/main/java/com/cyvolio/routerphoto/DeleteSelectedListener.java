package com.cyvolio.routerphoto;

import android.app.Dialog;
import android.view.View;

import com.cyvolio.routerphoto.common.DialogBuilder;
import com.cyvolio.routerphoto.common.LoginManager;

/**
 * Click handler for delete; asks for confirmation with the count of selected photos.
 */
class DeleteSelectedListener implements View.OnClickListener {
	final ImageMenuView owner;

	DeleteSelectedListener(ImageMenuView i) {
		owner = i;
	}

	public void onClick(View v) {
		BrowseActivity browseactivity = (BrowseActivity) owner.context;
		PhotoListAdapter photolistadapter = browseactivity.photoListView
				.getRealAdapter();
		// Deleting is refused in remote mode unless the phone's own photos are being browsed.
		if (photolistadapter != null) if (!LoginManager.getInstance()
				.getIsBrowsingPhone()
				&& LoginManager.getInstance().isRemoteMode()) {
			ToastUtils.showRemoteUnavailable(browseactivity);
			return;
		} else {
			DialogBuilder dialogbuilder = new DialogBuilder(owner.context);
			// The count is taken when the dialog opens, not when it is confirmed.
			String s = (new StringBuilder()).append("确定删除这 ").append(photolistadapter.selectedPhotos.size()).append(" 张照片吗？").toString();
            dialogbuilder.setMessage(s);
            dialogbuilder.setPositiveButton("确定", new DeleteConfirmListener(this, photolistadapter, browseactivity));
            dialogbuilder.setNegativeButton("取消", new DeleteCancelListener(this));
            dialogbuilder.setIconResource(R.drawable.icon_warn);
            Dialog alertdialog = dialogbuilder.createDialog();
            alertdialog.show();
		} else
			return;
	}
}
