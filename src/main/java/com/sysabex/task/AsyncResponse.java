/*
 * Callback that the task classes use to hand their result back to whoever started them.
 */
package com.sysabex.task;

public interface AsyncResponse {
    void processFinish(Object output);
}
