/*
 * Handles a loaded path list for the browse screen, replacing the shown photos and resetting their
 * scroll position, or reporting an empty or failed load.
 */
package com.cyvolio.routerphoto;

import java.util.ArrayList;

class BrowseLoadCallback
  implements PathListCallback
{
  final BrowseActivity activity;

  BrowseLoadCallback(BrowseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onListLoaded(ArrayList list, RequestState state, int pageIndex)
  {
    int photoCount = this.activity.photoListView.getPhotoCount();
    // A null list means the request failed; its state is passed to the network-error handler.
    if (list != null)
    {
      if (list.size() > 0)
      {
        this.activity.pageIndex = pageIndex;
        this.activity.photoListView.clearPhotos();
        this.activity.photoListView.appendPhotos(list);
        this.activity.photoListView.notifyPhotosChanged();
        this.activity.photoListView.setSelection(0);
        this.activity.switchStatus(0);
      }
      else if (photoCount == 0)
      {
        // Empty result with nothing already shown leads to the empty-state action; if photos are
        // shown they are kept as they are.
        this.activity.createEmptyResultAction().perform();
      }
      else
      {
        this.activity.switchStatus(0);
      }
    }
    else
    {
      this.activity.handleNetworkError(state);
    }
    // Runs on every path, so the refresh indicator always stops.
    this.activity.showRefreshing(false);
  }
}
