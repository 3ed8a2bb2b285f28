/*
 * Handles a retried first-page load, replacing the list, showing the empty state, or reporting the
 * error.
 */
package com.cyvolio.routerphoto;

import java.util.ArrayList;

class BrowseRetryCallback
  implements DayListCallback
{
  final BrowseActivity activity;

  BrowseRetryCallback(BrowseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onListLoaded(ArrayList list, RequestState state)
  {
    // While the selection menu is up the list is left untouched, so a retry cannot disturb
    // selected items.
    if (!this.activity.hasSelectMenu())
    {
      if (list != null)
      {
        if (list.size() > 0)
        {
          this.activity.addPhotos(list, true);
          this.activity.switchStatus(0);
        }
        else
        {
          this.activity.createEmptyResultAction().perform();
        }
      }
      else
      {
        this.activity.handleNetworkError(state);
      }
      this.activity.pageIndex = 0;
    }
    // These run even when the menu blocked the update, so the refresh indicator and request flag
    // never stay set.
    this.activity.showRefreshing(false);
    this.activity.requesting = false;
  }
}
