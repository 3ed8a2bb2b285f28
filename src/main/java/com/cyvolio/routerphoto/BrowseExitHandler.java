package com.cyvolio.routerphoto;

import android.os.Handler;
import android.os.Message;

/**
 * Clears the activity's exitPending flag when a message arrives, closing the second-back-press
 * window.
 */
class BrowseExitHandler
  extends Handler
{
  final BrowseActivity activity;

  BrowseExitHandler(BrowseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message message)
  {
    super.handleMessage(message);
    // Any message ends the wait for a second back press.
    this.activity.exitPending = false;
  }
}
