package com.cyvolio.routerphoto;

import java.util.ArrayList;

class BrowseNextCallback
  implements SelectionCallback
{
  final BrowseActivity activity;

  BrowseNextCallback(BrowseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReset()
  {
  }

  @Override
  public void onSelected(ArrayList list)
  {
    // Status is switched even for an empty page. Items are appended only when some arrived.
    this.activity.switchStatus(0);
    if (list.size() > 0)
      this.activity.addPhotos(list, false);
  }
}
