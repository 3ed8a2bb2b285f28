/*
 * Upload button handler of the empty view. In remote mode it shows the remote-unavailable toast;
 * otherwise it opens the folder picker, passing the caller's class name as className.
 */
package com.cyvolio.routerphoto;

import android.content.Intent;
import android.view.View;

import com.cyvolio.routerphoto.common.LoginManager;

class NoMediaUploadListener
    implements android.view.View.OnClickListener
{

    final NoMediaView owner;

    NoMediaUploadListener(NoMediaView owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        if(LoginManager.getInstance().isRemoteMode())
        {
            ToastUtils.showRemoteUnavailable((BrowseActivityBase)owner.context);
            return;
        } else
        {
            Intent intent = new Intent(owner.context, SelectPhotoDirActivity.class);
            // The extra carries the hosting activity's class name.
            intent.putExtra("className", owner.context.getClass().getName());
            owner.context.startActivity(intent);
            return;
        }
    }
}
