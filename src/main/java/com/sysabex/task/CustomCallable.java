/*
 * Extends Callable with an onPostExecute hook that takes a value of the same type R that call()
 * returns.
 */
package com.sysabex.task;

import java.util.concurrent.Callable;

public interface CustomCallable<R> extends Callable<R> {
    public void onPostExecute(R result);
}
