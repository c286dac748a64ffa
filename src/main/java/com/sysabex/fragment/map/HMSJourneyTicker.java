/*
 * Drives the animated journey of the active mobile on the map, working entirely through fields of
 * the map fragment. Each run advances the fragment's index, publishes a begin event on the run
 * where the index reaches zero and an end event whenever an end position is set, then builds a
 * nine-second linear animator. Every animation frame interpolates a point between startPosition
 * and endPosition, publishes it as the current journey position, finds the active mobile's marker
 * by title if none is cached, moves it, picks a direction icon from the bearing and, when
 * focus-on-click is set, locks gestures and centres the camera on it. The runnable reposts itself
 * every ten seconds only while the index is above zero.
 */
package com.sysabex.fragment.map;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.animation.LinearInterpolator;

import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.sysabex.fragment.trips.BeginJourneyEvent;
import com.sysabex.fragment.trips.CurrentJourneyEvent;
import com.sysabex.fragment.trips.EndJourneyEvent;
import com.sysabex.fragment.trips.JourneyEventBus;
import com.sysabex.util.Config;

class HMSJourneyTicker implements Runnable {
     final com.sysabex.fragment.map.HMSMapFragment mapFragment;

     HMSJourneyTicker(com.sysabex.fragment.map.HMSMapFragment fragment) {
        mapFragment = fragment;
    }

    @Override
    public void run() {
        mapFragment.index++;
        // The begin event fires only on the run where the incremented index equals zero.
        if (mapFragment.index == 0) {
            BeginJourneyEvent event = new BeginJourneyEvent();
            event.setBeginLatLng(mapFragment.startPosition);
            JourneyEventBus.getInstance().setOnJourneyBegin(event);
        }

        if (mapFragment.endPosition != null) {
            EndJourneyEvent event = new EndJourneyEvent();
            event.setEndJourneyLatLng(mapFragment.endPosition);
            JourneyEventBus.getInstance().setOnJourneyEnd(event);
        }
        // A new animator replaces the fragment's carAnimator on every run, with a fraction going
        // from 0 to 1 over 9000 ms at constant speed.
        mapFragment.carAnimator= ValueAnimator.ofFloat(0, 1);
        mapFragment.carAnimator.setDuration(9000);
        mapFragment.carAnimator.setInterpolator(new LinearInterpolator());
        mapFragment.carAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Pauses the animation and hides the gradient when focus is turned off.
                if (Config.focusMobile == false) {
                    // Pausing keeps the animator's progress, so it stops moving the marker until
                    // resumed rather than ending.
                    animator.pause();
                     HMSMapFragment.getGradientDrawable(mapFragment).setVisible(false, true);
                    return;
                }

                mapFragment.animatedFraction = (float) animator.getAnimatedFraction();

                if (mapFragment.startPosition != null && mapFragment.endPosition != null) {
                    // Linear interpolation: with start latitude 10, end latitude 12 and fraction
                    // 0.25, the result is 10 + (12 - 10) * 0.25 = 10.5; longitude is computed the
                    // same way.
                    mapFragment.animatedLat = (mapFragment.startPosition.latitude + ((mapFragment.endPosition.latitude - mapFragment.startPosition.latitude) * mapFragment.animatedFraction));
                    mapFragment.animatedLng = (mapFragment.startPosition.longitude + ((mapFragment.endPosition.longitude - mapFragment.startPosition.longitude) * mapFragment.animatedFraction));

                    // A frame that lands exactly on the last published point is skipped, so no
                    // duplicate update event is sent and the marker is not moved again.
                    if (mapFragment.newPosition != null &&
                            (mapFragment.newPosition.latitude == mapFragment.animatedLat &&
                                    mapFragment.newPosition.longitude == mapFragment.animatedLng)) {
                        return;
                    }
                    mapFragment.newPosition = new LatLng(mapFragment.animatedLat, mapFragment.animatedLng);

                    CurrentJourneyEvent event = new CurrentJourneyEvent();
                    event.setCurrentLatLng(mapFragment.newPosition);
                    JourneyEventBus.getInstance().setOnJourneyUpdate(event);

                    if (mapFragment.currentMarker == null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // On API 24 and later the stream picks the first marker whose title
                            // matches either the alias or the alias-with-driver text; if that
                            // finds nothing, the loop below tries the alias alone.
                            mapFragment.currentMarker =  HMSMapFragment.getMobileMarkersList(mapFragment).stream()
                                    .filter(s ->
                                            (s.getTitle().equals(Config.activeMobile.getAlias()) ||
                                                    s.getTitle().equals(Config.activeMobile.getAliasAndDriverInfo())))
                                    .findFirst().orElse(null);
                        }
                        if (mapFragment.currentMarker == null) {
                            for (int i = 0; i < HMSMapFragment.getMobileMarkersList(mapFragment).size(); i++) {
                                if (HMSMapFragment.getMobileMarkersList(mapFragment).get(i).getTitle().equals(Config.activeMobile.getAlias())) {
                                     HMSMapFragment.getHuaweiMap(mapFragment).clear();
                                    mapFragment.currentMarker = HMSMapFragment.getMobileMarkersList(mapFragment).get(i);
                                }
                            }
                        }
                    }

                    // Without a matching marker the frame only publishes the position event and
                    // does nothing on the map.
                    if (mapFragment.currentMarker == null) {
                        return;
                    }
                    mapFragment.currentMarker.setPosition(mapFragment.newPosition);
                    // Anchor 0.5, 0.5 centres the icon on the position so rotating arrow images
                    // turn around the point itself.
                    mapFragment.currentMarker.setAnchor(0.5f, 0.5f);

                    float degree = mapFragment.getBearing(mapFragment.startPosition, mapFragment.endPosition);
                    // Icon, circle and camera are updated only when the bearing is above zero; a
                    // bearing of zero or less leaves them as they were.
                    if (degree > 0) {
                        int greenMarkerIndex = mapFragment.getNearest(degree);
                        // An index outside 0 to 8 falls back to 0, so the icon arrays are read
                        // only at indices 0 to 8; for example a nearest index of 9 shows icon 0.
                        mapFragment.currentGreenMarkerResourceIndex = (greenMarkerIndex < 0 || greenMarkerIndex > 8) ? 0 : greenMarkerIndex;

                        // The tag switch chooses between the two icon sets that share the same
                        // direction index.
                        if (HMSMapFragment.getMobileTagSwitch(mapFragment).isChecked()) {
                            mapFragment.currentMarker.setIcon(mapFragment.iconArrayOfMobile[mapFragment.currentGreenMarkerResourceIndex]);
                        } else {
                            mapFragment.currentMarker.setIcon(mapFragment.iconArray[mapFragment.currentGreenMarkerResourceIndex]);
                        }

                        if (mapFragment.circle != null) mapFragment.circle.setPosition(mapFragment.newPosition);

                        if (Config.focusClickMap && mapFragment.googleMap != null) {
                            mapFragment.googleMap.getUiSettings().setAllGesturesEnabled(false);

                             // The camera jumps, without animation, to the new point at zoom 15 on
                             // each frame that reaches this step.
                             HMSMapFragment.getHuaweiMap(mapFragment).moveCamera(CameraUpdateFactory.newCameraPosition(
                                     new CameraPosition.Builder().
                                             target(mapFragment.newPosition).
                                             zoom(15).build()));
                        }
                    }
                }
            }
        });

        // The check keeps start from being called on an animator that is already running.
        if (mapFragment.carAnimator != null && !mapFragment.carAnimator.isRunning()) {
            mapFragment.carAnimator.start();
        }

        if (mapFragment.index > 0) {
            // The same runnable is scheduled again in 10000 ms, one second after the 9000 ms
            // animation would finish, so each leg completes before the next one starts.
            mapFragment.handler.postDelayed(this, 10000);
        }
    }
}
