package com.cyvolio.routerphoto;

import java.util.ArrayList;

/**
 * Handles the first page of a full refresh: stops the refresh spinner and resets paging.
 */
class BrowseFirstPageCallback
  implements PageCallback
{
  final BrowseActivity activity;

  BrowseFirstPageCallback(BrowseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onRequestDone()
  {
    this.activity.showRefreshing(false);
    // The page counter restarts from the first page.
    this.activity.pageIndex = 0;
  }

  /**
   * A non-empty result replaces the list; an empty one shows the empty-state view.
   */
  @Override
  public void onPageLoaded(ArrayList list)
  {
    if (list.size() > 0)
    {
      // true makes addPhotos replace the current items instead of appending to them.
      this.activity.addPhotos(list, true);
      this.activity.switchStatus(0);
      return;
    }
    this.activity.createEmptyResultAction().perform();
  }
}
