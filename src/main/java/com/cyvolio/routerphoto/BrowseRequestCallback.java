/*
 * Adapts a day-list result to a PageCallback: pages go to it, failures go to the activity's error
 * handling, and the flag blocking new requests is then cleared.
 */
package com.cyvolio.routerphoto;

import java.util.ArrayList;

class BrowseRequestCallback
  implements DayListCallback
{
  final BrowseActivity activity;
  private final PageCallback listCallback;

  BrowseRequestCallback(BrowseActivity activity, PageCallback callback)
  {
    this.activity = activity;
    this.listCallback = callback;
  }

  @Override
  public void onListLoaded(ArrayList list, RequestState state)
  {
    BrowseActivity.log("enter BrowseActivityBase.onPostRequest");
    if (list != null)
      this.listCallback.onPageLoaded(list);
    else
      this.activity.handleNetworkError(state);
    // onRequestDone runs after either outcome, before requesting is cleared, so the page callback
    // can finish its cleanup first.
    if (this.listCallback != null)
      this.listCallback.onRequestDone();
    // Clearing this lets the activity issue its next request.
    this.activity.requesting = false;
    BrowseActivity.log("leave BrowseActivityBase.onPostRequest");
  }
}
