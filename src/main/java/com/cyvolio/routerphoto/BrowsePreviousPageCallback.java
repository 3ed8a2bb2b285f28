package com.cyvolio.routerphoto;

import java.util.ArrayList;

/**
 * Handles an earlier page fetched by pulling the list; ends the pull indicator and leaves
 * pageIndex unchanged.
 */
class BrowsePreviousPageCallback
  implements PageCallback
{
  final BrowseActivity activity;

  BrowsePreviousPageCallback(BrowseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onRequestDone()
  {
    this.activity.photoListView.onRefreshComplete();
  }

  /**
   * Results are put in front of the list; an empty result is reported as an error toast.
   */
  @Override
  public void onPageLoaded(ArrayList list)
  {
    if (list.size() > 0)
    {
      this.activity.prependPhotos(list);
      this.activity.switchStatus(0);
      return;
    }
    ToastUtils.showTimedToast(this.activity, "向前翻页返回结果异常！", false);
  }
}
