package com.cyvolio.routerphoto;

import com.cyvolio.routerphoto.common.CancelChecker;

/**
 * Lets a thumbnail download poll whether its loader has been cancelled.
 */
class DownloadCancelCheck
  implements CancelChecker
{
  final NetHandler netHandler;
  private final AsyncLoader task;

  DownloadCancelCheck(NetHandler netHandler, AsyncLoader loader)
  {
    this.netHandler = netHandler;
    this.task = loader;
  }

  @Override
  public boolean isCancelled()
  {
    // Reads the loader's flag on each call, so a cancel made mid-download is seen on the next
    // check.
    return this.task.cancelled;
  }
}
