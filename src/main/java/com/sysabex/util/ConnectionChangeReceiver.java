/*
 * Turns network-change broadcasts into the shared ServiceConfig.call_service flag: true while
 * online or connecting, false when offline. When offline and in the foreground, it shows a
 * connection error on the current MainActivity. It repeats that error every 5 seconds through a
 * CountDownTimer, which the next broadcast cancels.
 */
package com.sysabex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.sysabex.activity.MainActivity;
import com.sysabex.db.ServiceConfig;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    private Context context;
    private CountDownTimer timer;


    private void noConnectionTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // re-checks the connection state every 5 seconds while offline
        timer = new CountDownTimer(1000 * 5, 1000) {
            public void onTick(long millisUntilFinished) {
                //do nothing
            }

            // Nulling the field before calling noConnection lets noConnectionTimer skip cancelling
            // this finishing timer and simply start the next round.
            public void onFinish() {
                if(timer != null) {
                    timer = null;
                    this.cancel();
                    noConnection();
                }
            }
        }.start();
    }


    private void connecting() {
        ServiceConfig.call_service = true;

    }

    private void connected() {
        ServiceConfig.call_service = true;
    }

    public void noConnection() {
        ServiceConfig.call_service = false;

        // The message is shown only in the foreground, and the weak reference or its activity may
        // already be gone.
        if (!Config.appBackground) {
            if (MainActivity.CurrentWeakReference != null) {
                MainActivity activity = MainActivity.CurrentWeakReference.get();
                if (activity != null) {
                    activity.connectionErrorMessage();
                }
            }
        }

        noConnectionTimer();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any broadcast stops the retry loop, so the loop restarts only if the new state is still
        // offline.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if(intent!=null) {
            if(context!=null) {
                this.context = context;

                // Offline while in the background matches no branch: the flag keeps its previous
                // value and no timer runs.
                if (!NetworkUtil.isOnline(context) && NetworkUtil.connectedOrConnecting(context)) {
                    connecting();
                } else if (!NetworkUtil.isOnline(context) && !NetworkUtil.connectedOrConnecting(context) && !Config.appBackground) {
                    noConnection();
                } else if (NetworkUtil.isOnline(context)) {
                    connected();
                }
            }
        }
    }

}
