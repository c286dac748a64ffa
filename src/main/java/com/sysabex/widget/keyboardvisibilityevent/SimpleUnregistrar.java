/*
 * Removes a global layout listener from an activity's root view tree when unregister is called.
 * The activity and the listener are held only weakly, so this object keeps neither alive. If
 * either has already been collected, the removal is skipped.
 */
package com.sysabex.widget.keyboardvisibilityevent;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class SimpleUnregistrar implements Unregistrar {

    private WeakReference<Activity> mActivityWeakReference;
    private WeakReference<ViewTreeObserver.OnGlobalLayoutListener> mOnGlobalLayoutListenerWeakReference;

    public SimpleUnregistrar(Activity activity, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        mActivityWeakReference = new WeakReference<>(activity);
        mOnGlobalLayoutListenerWeakReference = new WeakReference<>(onGlobalLayoutListener);
    }

    @Override
    public void unregister() {

        Activity activity = mActivityWeakReference.get();
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = mOnGlobalLayoutListenerWeakReference.get();

        if (activity != null && onGlobalLayoutListener != null) {
            // The root must be the same view the listener was added to, or the removal has no
            // effect.
            View content = KeyboardVisibilityEvent.getActivityRoot(activity);
            content.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        // Once the references are cleared, later calls find nulls and do nothing.
        mActivityWeakReference.clear();
        mOnGlobalLayoutListenerWeakReference.clear();
    }
}
