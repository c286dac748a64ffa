/*
 * Forwards every message unchanged to AppLogger as a debug entry.
 */
package com.sysabex.dssgate.util;

public class GateLogger {
    public static void log(String message) {
        AppLogger.logDebug(message);
    }
}
