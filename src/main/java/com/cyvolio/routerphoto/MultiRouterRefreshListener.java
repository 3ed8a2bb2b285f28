/*
 * LAN-button handler of the multi-router offline view: it refreshes data on the context, cast to
 * the browse activity.
 */
package com.cyvolio.routerphoto;

import android.view.View;

class MultiRouterRefreshListener
    implements android.view.View.OnClickListener
{

    final MultiRouterNoConnectionView owner;

    MultiRouterRefreshListener(MultiRouterNoConnectionView owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        ((BrowseActivityBase)owner.context).refreshData();
    }
}
