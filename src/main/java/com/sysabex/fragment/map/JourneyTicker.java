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

/**
 * Repeating step of journey playback: each run starts one start-to-end animation and, while the
 * tick count is positive, schedules itself again after that animation plus one second.
 */
class JourneyTicker implements Runnable{
    final MapFragment mapFragment;

    public JourneyTicker(MapFragment mapFragment) {
        this.mapFragment=mapFragment;
    }

    @Override
    public void run() {
        // The count is incremented first, so the begin event fires only if the count was -1 before
        // this run.
        mapFragment.setJourneyTickCount(mapFragment,mapFragment.getJourneyTickCount(mapFragment)+1);
        if(mapFragment.getJourneyTickCount(mapFragment)==0){
            BeginJourneyEvent beginJourneyEvent=new BeginJourneyEvent();
            beginJourneyEvent.setBeginLatLng(mapFragment.getStartLatLng(mapFragment));
            JourneyEventBus.getInstance()
                    .setOnJourneyBegin(beginJourneyEvent);
        }
        // An end event is published on every run while an end point is set, not just once.
        if(mapFragment.getEndLatLng(mapFragment)!=null){
            EndJourneyEvent endJourneyEvent=new EndJourneyEvent();
            endJourneyEvent.setEndJourneyLatLng(mapFragment.getEndLatLng(mapFragment));
            JourneyEventBus.getInstance()
                    .setOnJourneyEnd(endJourneyEvent);
        }

        new MapFragment.LatLngInterpolatorNew.LinearFixed();
        // Several animation durations: 2000 items or fewer give 9000 ms, 1001 to 2000 give 27000
        // ms, more than 2000 give 36000 ms; the point list only counts when the mobile list is
        // non-null.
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

        // A new animator is created on every run; the previous one stays referenced only through
        // any listeners already attached to it.
        mapFragment.setValueAnimator(mapFragment, ValueAnimator.ofFloat(0, 1));
        // Duration to complete animation frames
        mapFragment.getValueAnimator(mapFragment).setDuration(time);
        mapFragment.getValueAnimator(mapFragment).setInterpolator(new LinearInterpolator());

        mapFragment.getValueAnimator(mapFragment).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Pauses rather than ends when focus is lost or no marker is active, so a later
                // resume continues from the same fraction.
                if (!Config.focusMobile || mapFragment.getActiveMarker(mapFragment) == null) {
                    animation.pause();
                    mapFragment.getJourneyDrawable(mapFragment).setVisible(false, true);
                    return;
                }
                mapFragment.setAnimationFraction(mapFragment, animation.getAnimatedFraction());
                if(mapFragment.getStartLatLng(mapFragment)==null||mapFragment.getEndLatLng(mapFragment)==null){
                    return;
                }
                // Plain linear interpolation per axis, e.g. start lat 40.0, end 41.0, fraction
                // 0.25 gives 40.25; it ignores earth curvature and does not handle crossing the
                // 180° meridian.
                double lat =  mapFragment.getStartLatLng(mapFragment).a+ mapFragment.getAnimationFraction(mapFragment) *
                        (mapFragment.getEndLatLng(mapFragment).a - mapFragment.getStartLatLng(mapFragment).a);
                mapFragment.setCurrentLat(mapFragment, lat);
                double lng = mapFragment.getStartLatLng(mapFragment).b +  mapFragment.getAnimationFraction(mapFragment) *
                        (mapFragment.getEndLatLng(mapFragment).b - mapFragment.getStartLatLng(mapFragment).b);
                mapFragment.setCurrentLng(mapFragment, lng);

                // Skips the update when the position has not changed since the previous frame,
                // avoiding repeated marker moves and bus events.
                if(mapFragment.getCurrentLatLng(mapFragment)!=null&&mapFragment.getCurrentLatLng(mapFragment).a==mapFragment.getCurrentLat(mapFragment)&&
                        mapFragment.getCurrentLatLng(mapFragment).b==mapFragment.getCurrentLng(mapFragment))return;

                mapFragment.setCurrentLatLng(mapFragment, new LatLng( mapFragment.getCurrentLat(mapFragment),  mapFragment.getCurrentLng(mapFragment)));

                mapFragment.updateCurrentPosition(mapFragment, mapFragment.getCurrentLatLng(mapFragment));

                CurrentJourneyEvent currentJourneyEvent=new CurrentJourneyEvent();
                currentJourneyEvent.setCurrentLatLng(mapFragment.getCurrentLatLng(mapFragment));
                JourneyEventBus.getInstance()
                        .setOnJourneyUpdate(currentJourneyEvent);
                // The active marker is matched by alias (or alias plus driver info on API 24+);
                // the fallback loop compares the alias only.
                if(mapFragment.getActiveMarker(mapFragment)==null){
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                        mapFragment.setActiveMarker(mapFragment, (Marker) StreamUtil.unwrapOrNull(mapFragment.getMarkers(mapFragment).stream().filter(
                                marker -> Objects.equals(marker.c(), Config.activeMobile.getAlias()) ||
                                        marker.c().equals(Config.activeMobile.getAliasAndDriverInfo())
                        ).findFirst()));
                    }
                    if(mapFragment.getActiveMarker(mapFragment)==null) {
                        for(int i=0;i<mapFragment.getMarkers(mapFragment).size();i++) {
                            Marker marker=mapFragment.getMarkers(mapFragment).get(i);
                            if(Objects.equals(marker.getTitle(), Config.activeMobile.getAlias())){
                                mapFragment.setActiveMarker(mapFragment, marker);
                                break;
                            }
                        }
                    }
                }

                if(mapFragment.getActiveMarker(mapFragment)==null){
                    return;
                }
                mapFragment.getActiveMarker(mapFragment).setPosition(mapFragment.getCurrentLatLng(mapFragment));
                mapFragment.getActiveMarker(mapFragment).e();
                //rotation
                float rotate = (float) mapFragment.getBearing(mapFragment, mapFragment.getStartLatLng(mapFragment), mapFragment.getEndLatLng(mapFragment));
                // A bearing of exactly 0 or below skips the icon, follow-overlay and camera
                // updates entirely, not just the rotation.
                if(rotate>0) {
                    int rot = mapFragment.getIconIndexForBearing(mapFragment, rotate);

                    // fall back to the first icon when the index is out of range
                    if (rot < 0 || rot > 8)
                        rot = 0;

                    mapFragment.setIconIndex(mapFragment, rot);

                    if(mapFragment.getIconStyleSwitch(mapFragment).isChecked())
                    mapFragment.getActiveMarker(mapFragment).setIcon(mapFragment.getCheckedIcons(mapFragment)[mapFragment.getIconIndex(mapFragment)]);
                    else {
                        mapFragment.getActiveMarker(mapFragment).setIcon(mapFragment.getUncheckedIcons(mapFragment)[mapFragment.getIconIndex(mapFragment)]);
                    }
                    if(mapFragment.getFollowOverlay(mapFragment)!=null) {
                        mapFragment.getFollowOverlay(mapFragment).a(mapFragment.getCurrentLatLng(mapFragment));
                    }

                    // Camera follows at zoom 18 only when map focus was requested and the fragment
                    // allows moving the camera.
                    if(Config.focusClickMap && mapFragment.shouldMoveCamera(mapFragment)){
                        mapFragment.getGoogleMap(mapFragment).getUiSettings().setAllGesturesEnabled(false);

                        CameraPosition.Builder builder = new CameraPosition.Builder().target(mapFragment.getCurrentLatLng(mapFragment));
                        builder.zoom(18.0F);
                        mapFragment.getGoogleMap(mapFragment).moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
                    }
                }
            }
        });
        if (mapFragment.getValueAnimator(mapFragment) != null && !mapFragment.getValueAnimator(mapFragment).isRunning()) {
            mapFragment.getValueAnimator(mapFragment).start();
        }
        // A count of zero or below stops the repetition after this run; the extra 1000 ms lets the
        // current animation finish first.
        if (mapFragment.getJourneyTickCount(mapFragment) > 0) {
            mapFragment.handler.postDelayed(this, time + 1000);
        }
    }
}
