/*
 * Linearly interpolates a map position between two coordinates for animating markers along a
 * route.
 */
package com.sysabex.util;

import android.animation.TypeEvaluator;

import com.google.android.gms.maps.model.LatLng;

public class RouteEvaluator implements TypeEvaluator<LatLng>
{
    @Override
    public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {

        // Fraction 0 yields the start, 1 the end, and 0.5 the midpoint.
        double lat = (endValue.latitude - startValue.latitude) * fraction + startValue.latitude;
        double lng = (endValue.longitude - startValue.longitude) * fraction + startValue.longitude;

        return new LatLng(lat,lng);
    }
}
