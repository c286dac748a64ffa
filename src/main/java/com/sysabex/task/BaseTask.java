package com.sysabex.task;

/**
 * A task for TaskRunner: call() runs off the main thread, onPostExecute gets its result on it.
 */
public abstract class BaseTask implements CustomCallable<Object> {
}
