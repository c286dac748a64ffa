/*
 * Declares a single no-argument release() method for implementers to define.
 */
package com.sysabex.dssgate;

public interface Releasable {
    void release();
}
