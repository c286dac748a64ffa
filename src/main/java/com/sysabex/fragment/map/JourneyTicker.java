/*
 * Drives one step of a mobile's animated move on the map each time it runs. It publishes begin and
 * end events on JourneyEventBus and builds a ValueAnimator on the map fragment. On each animation
 * frame it interpolates a position between the fragment's start and end positions, moves the
 * active mobile's marker and circle there, and publishes that position as a current-journey event.
 * Its state lives on MapFragment (index, newPosition, the animator, the current marker) and is
 * reached through the fragment's accessors. After starting the animator, it posts itself again on
 * the fragment's handler with a delay of the animation duration plus one second, as long as index
 * is above zero.
 */
package com.sysabex.fragment.map;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sysabex.adapter.StreamUtil;
import com.sysabex.fragment.trips.BeginJourneyEvent;
import com.sysabex.fragment.trips.CurrentJourneyEvent;
import com.sysabex.fragment.trips.EndJourneyEvent;
import com.sysabex.fragment.trips.JourneyEventBus;
import com.sysabex.model.Mobile;
import com.sysabex.util.Config;

import java.util.List;
import java.util.Objects;

class JourneyTicker implements Runnable{
    final MapFragment mapFragment;

    public JourneyTicker(MapFragment mapFragment) {
        this.mapFragment=mapFragment;
    }

    @Override
    public void run() {
        // index is incremented before the check, so the begin event fires only on the run that
        // brings it to exactly zero.
        mapFragment.index++;
        if(mapFragment.index==0){
            BeginJourneyEvent beginJourneyEvent=new BeginJourneyEvent();
            beginJourneyEvent.setBeginLatLng(mapFragment.getStartPosition(mapFragment));
            JourneyEventBus.getInstance()
                    .setOnJourneyBegin(beginJourneyEvent);
        }
        // An end event is published on every run in which an end position exists, not only on the
        // first run.
        if(mapFragment.getEndPosition(mapFragment)!=null){
            EndJourneyEvent endJourneyEvent=new EndJourneyEvent();
            endJourneyEvent.setEndJourneyLatLng(mapFragment.getEndPosition(mapFragment));
            JourneyEventBus.getInstance()
                    .setOnJourneyEnd(endJourneyEvent);
        }

        new MapFragment.LatLngInterpolatorNew.LinearFixed();
        List<Mobile> mobileList = Config.mobileAllList;

        // the more mobiles and points there are, the longer one animation step takes
        int time=9000;
        if(mobileList != null) {
            int total = mobileList.size();
            if(Config.pointList!=null){
                total += Config.pointList.size();
            }
            if(total > 2000) {
                time = 36000;
            }else if(total > 1000) {
                time = 27000;
            }
        }

        // Each run replaces the fragment's animator with a new one from 0 to 1, whose fraction is
        // the share of the start-to-end segment covered.
        mapFragment.setCarAnimator(mapFragment, ValueAnimator.ofFloat(0, 1));
        // Duration to complete animation frames
        mapFragment.getCarAnimator(mapFragment).setDuration(time);
        mapFragment.getCarAnimator(mapFragment).setInterpolator(new LinearInterpolator());

        mapFragment.getCarAnimator(mapFragment).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Pauses rather than ends when focus is lost, so a later
                // resume continues from the same fraction.
                if (!Config.focusMobile) {
                    animation.pause();
                    mapFragment.getGradientDrawable(mapFragment).setVisible(false, true);
                    return;
                }
                mapFragment.setAnimatedFraction(mapFragment, animation.getAnimatedFraction());
                // Without both endpoints there is nothing to interpolate, though the fraction has
                // already been stored.
                if(mapFragment.getStartPosition(mapFragment)==null||mapFragment.getEndPosition(mapFragment)==null){
                    return;
                }
                // Each coordinate is interpolated linearly from the animatedFraction field set
                // just above. With a start latitude of 10, an end of 20 and a fraction of 0.25,
                // lat is 10 + 0.25 × 10 = 12.5.
                double lat =  mapFragment.getStartPosition(mapFragment).latitude+ mapFragment.animatedFraction *
                        (mapFragment.getEndPosition(mapFragment).latitude - mapFragment.getStartPosition(mapFragment).latitude);
                mapFragment.setAnimatedLat(mapFragment, lat);
                double lng = mapFragment.getStartPosition(mapFragment).longitude +  mapFragment.animatedFraction *
                        (mapFragment.getEndPosition(mapFragment).longitude - mapFragment.getStartPosition(mapFragment).longitude);
                mapFragment.setAnimatedLng(mapFragment, lng);

                // Frames that give the same coordinates as the last published position are
                // dropped, so no duplicate event or marker move is sent.
                if(mapFragment.newPosition!=null&&mapFragment.newPosition.latitude==mapFragment.getAnimatedLat(mapFragment)&&
                        mapFragment.newPosition.longitude==mapFragment.getAnimatedLng(mapFragment))return;

                mapFragment.newPosition = new LatLng( mapFragment.getAnimatedLat(mapFragment),  mapFragment.getAnimatedLng(mapFragment));


                CurrentJourneyEvent currentJourneyEvent=new CurrentJourneyEvent();
                currentJourneyEvent.setCurrentLatLng(mapFragment.newPosition);
                JourneyEventBus.getInstance()
                        .setOnJourneyUpdate(currentJourneyEvent);
                // The marker is looked up once and then cached on the fragment. The stream matches
                // a title equal to the active mobile's alias or its alias with driver info. If
                // that finds nothing, or on devices below API 24 where the stream is not used, the
                // loop matches the alias alone.
                if(mapFragment.getCurrentMarker(mapFragment)==null){
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                        mapFragment.setCurrentMarker(mapFragment, (Marker) StreamUtil.unwrapOrNull(mapFragment.mobileMarkersList.stream().filter(
                                marker -> Objects.equals(marker.getTitle(), Config.activeMobile.getAlias()) ||
                                        marker.getTitle().equals(Config.activeMobile.getAliasAndDriverInfo())
                        ).findFirst()));
                    }
                    if(mapFragment.getCurrentMarker(mapFragment)==null) {
                        for(int i=0;i<mapFragment.mobileMarkersList.size();i++) {
                            Marker marker=mapFragment.mobileMarkersList.get(i);
                            if(Objects.equals(marker.getTitle(), Config.activeMobile.getAlias())){
                                mapFragment.setCurrentMarker(mapFragment, marker);
                                break;
                            }
                        }
                    }
                }

                // Without a marker for the active mobile, the frame ends here, after the
                // current-journey event has already been published.
                if(mapFragment.getCurrentMarker(mapFragment)==null){
                    return;
                }
                mapFragment.getCurrentMarker(mapFragment).setPosition(mapFragment.newPosition);
                mapFragment.getCurrentMarker(mapFragment).setAnchor(0.5f, 0.5f);
                //rotation
                float rotate = (float) mapFragment.callGetBearing(mapFragment, mapFragment.getStartPosition(mapFragment), mapFragment.getEndPosition(mapFragment));
                // A bearing of 0 or below leaves the icon, circle and camera unchanged for this
                // frame.
                if(rotate>0) {
                    // Any slot from findNearest outside 0 to 8 is replaced by 0 just below, so
                    // both icon arrays are only ever indexed from 0 to 8.
                    int rot = mapFragment.findNearest(mapFragment, rotate);

                    // fall back to the first icon when the index is out of range
                    if (rot < 0 || rot > 8)
                        rot = 0;

                    mapFragment.setCurrentGreenMarkerResourceIndex(mapFragment, rot);

                    // The switch chooses which of the fragment's two icon arrays is used; both are
                    // indexed by the same direction slot.
                    if(mapFragment.mobileTagSwitch.isChecked())
                    mapFragment.getCurrentMarker(mapFragment).setIcon(mapFragment.getIconArrayOfMobile(mapFragment)[mapFragment.getCurrentGreenMarkerResourceIndex(mapFragment)]);
                    else {
                        mapFragment.getCurrentMarker(mapFragment).setIcon(mapFragment.getIcons(mapFragment)[mapFragment.getCurrentGreenMarkerResourceIndex(mapFragment)]);
                    }
                    if(mapFragment.getCircle(mapFragment)!=null) {
                        mapFragment.getCircle(mapFragment).setPosition(mapFragment.newPosition);
                    }

                    // When focusClickMap is set, the camera follows the marker at zoom 18 and all
                    // map gestures are turned off; nothing here turns them back on.
                    if(Config.focusClickMap && mapFragment.getGoogleMap(mapFragment) != null){
                        mapFragment.getGoogleMap(mapFragment).getUiSettings().setAllGesturesEnabled(false);

                        CameraPosition.Builder builder = new CameraPosition.Builder().target(mapFragment.newPosition);
                        builder.zoom(18.0F);
                        mapFragment.getGoogleMap(mapFragment).moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
                    }
                }
            }
        });
        // The new animator is started only if it is not already running.
        if (mapFragment.getCarAnimator(mapFragment) != null && !mapFragment.getCarAnimator(mapFragment).isRunning()) {
            mapFragment.getCarAnimator(mapFragment).start();
        }
        // Reposting happens only once index is positive, so the run that sets index to zero does
        // not schedule another one.
        if (mapFragment.index > 0) {
            mapFragment.handler.postDelayed(this, time + 1000);
        }
    }
}
