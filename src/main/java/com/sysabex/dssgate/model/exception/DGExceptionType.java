/*
 * Names two error kinds: no app id found, and no fragment activity found.
 */
package com.sysabex.dssgate.model.exception;

public enum DGExceptionType {
    ERROR_NO_APP_ID_FOUND,
    ERROR_NO_FRAGMENT_ACTIVITY_FOUND
}
