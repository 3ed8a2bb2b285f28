package com.cyvolio.routerphoto;

import android.content.DialogInterface;

/**
 * Confirm button of the delete dialog; the dialog is dismissed on both the toast path and the
 * delete path.
 */
class PreviewDeleteConfirmListener implements DialogInterface.OnClickListener{

	PreviewDeleteConfirmListener(PreviewActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Throws if mPhotoIndex is outside piList. When a network error is recorded, only a toast
		// is shown and nothing is deleted.
		PhotoInfo pi = (PhotoInfo) activity.piList.get(activity.mPhotoIndex);
		if (activity.errorView != null){
			String msg = activity.getString(R.string.txt_network_error_please_retry_after_check_network);
			ToastUtils.showToast(activity, msg, R.drawable.icon_warn);
		} else {
			// PreviewDeleteTask does the deletion; its result reaches activity.deleteHandler.
			new PreviewDeleteTask(activity).execute(new PhotoInfo[] { pi });
		} 
		dialog.dismiss();
	}
	
	final PreviewActivity activity;
}
