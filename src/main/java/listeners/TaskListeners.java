/*
 * One shared failure listener for Play services tasks; it logs the exception's message.
 */
package listeners;

import com.google.android.gms.tasks.OnFailureListener;

import logging.Logger;

public final class TaskListeners {
    public static final OnFailureListener ON_FAILURE = e -> Logger.log("task failed: %s", e.getMessage());
}
