/*
 * Delivers a loaded bitmap to the photo grid on this Handler's thread: the message's path names
 * the image, and msg.obj is set only on a grid view still tagged with that path, so a result for a
 * photo no longer shown is dropped.
 */
package com.cyvolio.routerphoto;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ThumbLoadHandler extends Handler {
	final SelectPhotoListActivity activity;
	
	ThumbLoadHandler(SelectPhotoListActivity activity){
		this.activity=activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		String path = bundle.getString("path");
		ImageView imageView = (ImageView) activity.gridView.findViewWithTag(path);
		
		if (imageView != null && imageView.getTag() != null && imageView.getTag().equals(path)) {
            Bitmap bitmap = (Bitmap) msg.obj;
            imageView.setImageBitmap(bitmap);
        }
	}
}
