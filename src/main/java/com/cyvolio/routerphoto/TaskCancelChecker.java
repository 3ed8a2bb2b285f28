/*
 * Lets code that only knows CancelChecker ask whether a PhotoLoadTask was cancelled.
 */
package com.cyvolio.routerphoto;

import com.cyvolio.routerphoto.common.CancelChecker;

class TaskCancelChecker implements CancelChecker
{
    final PhotoLoadTask myTask;

    TaskCancelChecker(PhotoLoadTask task)
    {
        myTask = task;
    }

    @Override
    public boolean isCancelled()
    {
        return myTask.isCancelled();
    }
}
