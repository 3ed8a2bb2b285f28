/*
 * Confirm-button handler for the clear-cache dialog: it dismisses the dialog, clears the cache
 * through CacheCleaner with the activity's appContext, shows a short centered toast, then has the
 * activity refresh its shown cache size.
 */
package com.cyvolio.routerphoto;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
	final ClearCacheClickListener clickListener;

	ClearCacheConfirmListener(ClearCacheClickListener clickListener){
		this.clickListener=clickListener;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        CacheCleaner.clearCache(clickListener.activity.appContext);
        Toast toast = Toast.makeText(clickListener.activity.getApplicationContext(), "缓存清理完成！", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        clickListener.activity.updateCacheSize();
	}

}
