/*
 * Fetches trips of the mobile in Config.selectedMobileTrip between two dates and maps the response
 * to a Trip. getMobileTripsBetweenInterval maps the top level first. createTripList then parses
 * dataTrip, sums rolantiTotal and finds the largest speedMax across trips, and these are copied
 * onto the Trip. The constructor starts the request, and null responses are retried up to
 * ServiceConfig.call_count attempts.
 */
package com.sysabex.db;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysabex.model.Trip;
import com.sysabex.model.TripData;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchTrips {
    /**
     * Static, so all instances share it, and each new FetchTrips overwrites it.
     */
    private static String url;
    private JSONArray tripArray;
    private List<TripData> tripList = new ArrayList<>();
    private Trip trip;
    private int callCount = 0;
    /**
     * Running totals filled by createTripList. They start at 0, so speedMax stays 0 when no trip
     * reports a speed above 0.
     */
    private float rolantiTotal = 0.0f;
    private float speedMax = 0.0f;

    private Context context;

    public FetchTrips(Context context, String startDate, String endDate) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            tripList = new ArrayList<>();
            HttpUrl.Builder builder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
            builder.addPathSegment("intervaldata").addPathSegment("trips")
                    .addPathSegment(String.valueOf(Config.selectedMobileTrip.getMobile()))
                    .addQueryParameter("startTime", startDate + " 00:00:00")
                    .addQueryParameter("endTime", endDate + " 00:00:00")
                    .addQueryParameter("queryMode", "1")
                    .addQueryParameter("displayEvents", "0")
                    .build();
            url = builder.toString();
            getMobileTripsBetweenInterval();
        }
    }

    private void createTripList() {
        ObjectMapper mapper;

        try {
            mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            TripData[] tripObj = mapper.readValue(tripArray.toString(), TripData[].class);
            tripList = new ArrayList<>(Arrays.asList(tripObj));
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }

        // Example: trips with rolantiTotal 2.5 and 1.5 and speedMax 60 and 80 give rolantiTotal
        // 4.0 and speedMax 80.
        for (int i = 0; i < tripList.size(); i++) {
            rolantiTotal += tripList.get(i).getRolantiTotal();
            if (tripList.get(i).getSpeedMax() > speedMax) {
                speedMax = tripList.get(i).getSpeedMax();
            }
        }
    }

    private void getMobileTripsBetweenInterval() {
        if (callCount >= ServiceConfig.call_count) return;
        try {
            callCount++;
            JSONObject response = new CallService(context).getService(null, "GET", url);
            if (response == null) {
                getMobileTripsBetweenInterval();
            } else {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                    // The whole response is mapped first, so Trip fields outside dataTrip come
                    // from here. The parsed dataTrip list and the totals are then set over
                    // whatever this mapping produced.
                    trip = mapper.readValue(response.toString(), Trip.class);
                } catch (JsonProcessingException e) {
                    throw new RuntimeException(e);
                }

                // Without dataTrip, trip keeps only the values mapped above, and its totals are
                // not overwritten.
                if (response.has("dataTrip") && response.getJSONArray("dataTrip") != null) {
                    tripArray = response.getJSONArray("dataTrip");

                    createTripList();

                    trip.setDataTrip(tripList);
                    trip.setRolantiTotal(rolantiTotal);
                    trip.setSpeedMax(speedMax);
                }
            }

        } catch (JSONException err) {
            FSLog.setLog(err.getMessage());
        }
    }

    public Trip getTrip() {
        return trip;
    }
}
