package com.sysabex.widget.keyboardvisibilityevent;

/**
 * Handle used to stop keyboard visibility listening.
 */
public interface Unregistrar {
    /**
     * Call this method when you no longer need to listen for keyboard visibility changes
     */
    void unregister();
}
