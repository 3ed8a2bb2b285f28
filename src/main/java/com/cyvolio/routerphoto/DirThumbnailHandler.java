/*
 * Main-thread handler that puts a loaded thumbnail (message.obj) into the directory list's
 * ImageView tagged with the message's "path" string.
 */
package com.cyvolio.routerphoto;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class DirThumbnailHandler extends Handler
{
    final SelectPhotoDirActivity activity;

    DirThumbnailHandler(SelectPhotoDirActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message)
    {
    	String path = message.getData().getString("path");
    	ImageView childView = (ImageView) activity.dirList.findViewWithTag(path);
    	// If no view carries that tag, e.g. the row has scrolled off, the bitmap is dropped.
    	if(childView != null){
    		childView.setImageBitmap((Bitmap)message.obj);
    	}
    }

}
