/*
 * Runs on the main thread when a show times out, telling the task's listener onFailedToShow with
 * TIMEOUT; a null listener is skipped, and any exception from the listener is reported, not
 * rethrown.
 */
package com.melravo.sdk.providers.ironsource;

import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.mediation.AdError;

class ShowTimeoutFailureTask  implements Runnable
{
    final ShowTimeoutTask task;

    ShowTimeoutFailureTask(ShowTimeoutTask task)
    {
        this.task=task;
    }

    @Override
    public void run()
    {
        try
        {
            if (task.listener != null) {
                task.listener.onFailedToShow(AdError.TIMEOUT);
            }
        }
        catch (Throwable t) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }
}
