/*
 * Retry handler on the multi-router offline view. It points LoginManager at the hosting activity
 * and starts a login tagged "browse", so a failed router login shows the error dialog.
 */
package com.cyvolio.routerphoto;

import android.view.View;

import com.cyvolio.routerphoto.common.LoginManager;

class MultiRouterBrowseListener
    implements android.view.View.OnClickListener
{

    final MultiRouterNoConnectionView owner;

    MultiRouterBrowseListener(MultiRouterNoConnectionView owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        BrowseActivityBase activity = (BrowseActivityBase)owner.context;
        LoginManager accountManager = LoginManager.getInstance();
        accountManager.setActivity(activity);
        accountManager.login("browse");
    }
}
