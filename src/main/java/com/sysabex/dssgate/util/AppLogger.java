/*
 * Sends log messages to android.util.Log by priority, dropping any whose priority is below
 * minLevel and returning -1 for those and for unknown priorities. Every public helper goes through
 * println, with either the shared default tag or a tag from the caller. ASSERT messages go to
 * Log.wtf through the nested WtfLogger only if the static initializer could load that class;
 * otherwise they go to Log.println at ASSERT priority. WtfLogger's own initializer checks by
 * reflection that method c exists on AppLogger and throws if it does not, which makes that load
 * fail.
 */
package com.sysabex.dssgate.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

/**
 * Application logger class.
 */
public class AppLogger {

    private static String defaultTag;
    /**
     * Messages below this priority are dropped; VERBOSE is the lowest standard Log priority, so by
     * default nothing is dropped.
     */
    private static int minLevel = Log.VERBOSE;
    private static int maxChunkSize = 4000;

    private static boolean wtfAvailable; // set to true if WtfLogger can be initialized

    static {
        defaultTag = "default";

        try {
            // Calling noOp forces WtfLogger to initialize; if its static block throws, the error
            // is caught here and wtfAvailable stays false.
            WtfLogger.noOp();
            wtfAvailable = true;
        } catch (Throwable t) {
            wtfAvailable = false;
        }
    }

    public static int logError(String message) {
        return println(Log.ERROR, defaultTag, message);
    }

    public static int logDebug(String message) {
        return println(Log.DEBUG, defaultTag, message);
    }

    public static int logError(String tag, String message) {
        return println(Log.ERROR, tag, message);
    }

    public static int logDebug(String tag, String message) {
        return println(Log.DEBUG, tag, message);
    }

    public static String getTag() {
        return defaultTag;
    }

    // name is looked up by WtfLogger via reflection
    public static int c(String tag, String message) {
        return println(Log.ASSERT, tag, message);
    }

    public static int println(int priority, String aClass, String aMessage) {
        // Log priorities rise with severity, so with minLevel DEBUG (3) a VERBOSE (2) call returns
        // -1 here.
        if (minLevel > priority) {
            return -1;
        }

        switch (priority) {
            case Log.ERROR:
                return Log.e(aClass, aMessage);

            case Log.WARN:
                return Log.w(aClass, aMessage);

            case Log.INFO:
                return Log.i(aClass, aMessage);

            case Log.DEBUG:
                return Log.d(aClass, aMessage);

            case Log.VERBOSE:
                return Log.v(aClass, aMessage);

            case Log.ASSERT:
                if (wtfAvailable) {
                    return WtfLogger.wtf(aClass, aMessage);
                } else {
                    return Log.println(Log.ASSERT, aClass, aMessage);
                }

            // Any value that is not one of the six Log constants above lands here.
            default:
                return -1;
        }
    }

    /**
     * Nested class used in order to make calls to Log.wtf without breaking compatibility with API versions < 8
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static class WtfLogger {
        static {
            // Class initialization fails if the method cannot be found
            try {
                // getMethod throws if c is missing, and wrapping the error in RuntimeException
                // makes the class initialization fail.
                AppLogger.class.getMethod("c", String.class, String.class);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public static int wtf(String tag, String message) {
            return Log.wtf(tag, message);
        }

        public static void noOp() {
        }
    }
}
