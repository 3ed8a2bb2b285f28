package com.cyvolio.routerphoto;

import android.os.Handler;
import android.os.Message;

class BrowseHandler2
  extends Handler
{
  final BrowseActivity activity;

  BrowseHandler2(BrowseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message message)
  {
    super.handleMessage(message);
    // Any message unlocks the activity.
    this.activity.exitPending = false;
  }
}
