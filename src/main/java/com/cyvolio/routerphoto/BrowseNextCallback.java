/*
 * Appends the next page of photos to the browse list without clearing it.
 */
package com.cyvolio.routerphoto;

import java.util.ArrayList;

class BrowseNextCallback
  implements PageCallback
{
  final BrowseActivity activity;

  BrowseNextCallback(BrowseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onRequestDone()
  {
  }

  @Override
  public void onPageLoaded(ArrayList list)
  {
    // Called before the size check, so an empty page still returns the view to status 0.
    this.activity.switchStatus(0);
    if (list.size() > 0)
      this.activity.addPhotos(list, false);
  }
}
