/*
 * Callback whose action does nothing, for callers that need a no-op.
 */
package com.cyvolio.routerphoto;

class BrowseEmptyCallback
  implements Callback
{
  final BrowseActivity activity;

  BrowseEmptyCallback(BrowseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onAction()
  {
  }
}
