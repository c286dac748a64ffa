/*
 * Sends lifecycle events to the annotated InfomobilApp handlers. ON_STOP, ON_START, ON_RESUME and
 * ON_PAUSE each map to exactly one method. Every branch returns after its check, so at most one
 * handler runs per call.
 */
package com.sysabex;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.MethodCallsLogger;

public class InfomobilApp_LifecycleAdapter implements GeneratedAdapter {
  /**
   * The observer whose handlers are invoked; it is set once in the constructor and never replaced.
   */
  final InfomobilApp mReceiver;

  public InfomobilApp_LifecycleAdapter(final InfomobilApp receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(final LifecycleOwner owner, final Lifecycle.Event event, final boolean onAny,
      final MethodCallsLogger logger) {
    final boolean hasLogger = logger != null;
    // Calls flagged onAny are ignored, because none of the receiver's handlers listens to every
    // event.
    if (onAny) {
      return;
    }
    // When a logger is present, each method runs only if logger.approveCall returns true for its name.
    // ON_CREATE and ON_DESTROY fall through with no call.
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onAppBackgrounded", 1)) {
        mReceiver.onAppBackgrounded();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onAppForegrounded", 1)) {
        mReceiver.onAppForegrounded();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_RESUME) {
      if (!hasLogger || logger.approveCall("appInResumeState", 1)) {
        mReceiver.appInResumeState();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_PAUSE) {
      if (!hasLogger || logger.approveCall("appInPauseState", 1)) {
        mReceiver.appInPauseState();
      }
      return;
    }
  }
}
