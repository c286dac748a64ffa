package com.sysabex;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.a0_2;

/**
 * Routes lifecycle events to the InfomobilApp observer methods, one receiver per adapter.
 */
public class InfomobilApp_LifecycleAdapter {
  final InfomobilApp mReceiver;

  public InfomobilApp_LifecycleAdapter(final InfomobilApp receiver) {
    this.mReceiver = receiver;
  }

  public void callMethods(final LifecycleOwner owner, final Lifecycle.Event event, final boolean onAny,
      final a0_2 logger) {
    final boolean hasLogger = logger != null;
    // Any-event dispatches are ignored because no receiver method handles every event.
    if (onAny) {
      return;
    }
    // When a logger is present, each method runs only if logger.a returns true for its name.
    // ON_CREATE and ON_DESTROY fall through with no call.
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.a("onAppBackgrounded")) {
        mReceiver.onAppBackgrounded();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.a("onAppForegrounded")) {
        mReceiver.onAppForegrounded();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_RESUME) {
      if (!hasLogger || logger.a("appInResumeState")) {
        mReceiver.appInResumeState();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_PAUSE) {
      if (!hasLogger || logger.a("appInPauseState")) {
        mReceiver.appInPauseState();
      }
      return;
    }
  }
}
