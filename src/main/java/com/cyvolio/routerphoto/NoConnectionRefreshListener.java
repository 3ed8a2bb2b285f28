/*
 * Refresh-button handler of the offline view; it casts the view's context to the browse activity
 * and refreshes.
 */
package com.cyvolio.routerphoto;

import android.view.View;

class NoConnectionRefreshListener implements android.view.View.OnClickListener
{

	final NoConnectionView owner;

	NoConnectionRefreshListener(NoConnectionView owner)
	{
		this.owner = owner;
	}

	public void onClick(View view)
	{
		((BrowseActivityBase)owner.context).refreshData();
	}
}
