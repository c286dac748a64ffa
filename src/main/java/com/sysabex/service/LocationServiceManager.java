/*
 * Chooses between the Google and Huawei location helpers and forwards start and stop calls to one
 * of them. Both helpers are built up front. GMS availability is checked once in the constructor,
 * while HMS availability is checked on every start.
 */
package com.sysabex.service;

import android.content.Context;

import com.sysabex.util.ServiceUtil;

public class LocationServiceManager {
    private final GmsLocationHelper gmsLocationHelper;
    private final HmsLocationHelper hmsLocationHelper;
    private final Context context;
    private boolean isUsingGms;

    public LocationServiceManager(Context context) {
        this.context = context;
        this.gmsLocationHelper = new GmsLocationHelper(context);
        this.hmsLocationHelper = new HmsLocationHelper(context);
        this.isUsingGms = ServiceUtil.isGmsAvailable(context);
    }

    public void startLocationUpdates() {
        if (isUsingGms) {
            gmsLocationHelper.startLocationUpdates();
        } else if (ServiceUtil.isHmsAvailable(context)) {
            hmsLocationHelper.startLocationUpdates();
        }
    }

    public void stopLocationUpdates() {
        if (isUsingGms) {
            gmsLocationHelper.stopLocationUpdates();
        } else {
            hmsLocationHelper.stopLocationUpdates();
        }
    }
}
