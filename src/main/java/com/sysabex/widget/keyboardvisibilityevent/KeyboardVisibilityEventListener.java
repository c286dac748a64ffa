package com.sysabex.widget.keyboardvisibilityevent;

/**
 * Receives keyboard open and close changes.
 */
public interface KeyboardVisibilityEventListener {
    /**
     * Called when the visibility of keyboard has changed
     *
     * @param isOpen           True if keyboard was opened
     */
    void onVisibilityChanged(boolean isOpen);
}
