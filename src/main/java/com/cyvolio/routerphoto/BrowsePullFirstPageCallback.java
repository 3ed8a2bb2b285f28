/*
 * Handles the first page after a pull-to-refresh, replacing the list or showing the empty state
 * when nothing comes back.
 */
package com.cyvolio.routerphoto;

import java.util.ArrayList;

class BrowsePullFirstPageCallback
  implements PageCallback
{
  final BrowseActivity activity;

  BrowsePullFirstPageCallback(BrowseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onRequestDone()
  {
    // Ends the pull gesture and resets pageIndex to the first page.
    this.activity.photoListView.onRefreshComplete();
    this.activity.pageIndex = 0;
  }

  @Override
  public void onPageLoaded(ArrayList list)
  {
    if (list.size() > 0)
    {
      this.activity.addPhotos(list, true);
      this.activity.switchStatus(0);
      return;
    }
    this.activity.createEmptyResultAction().perform();
  }
}
