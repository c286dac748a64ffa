/*
 * Requests light positions or a single line for one mobile over a time interval, and keeps the
 * parsed result for callers to read through the getters. The constructor builds the request URL
 * and runs the request right away. When service calls are switched off or the app is in the
 * background, nothing happens and the fields keep their defaults. lineMode picks the branch: 0
 * fills the position list, and any other value fills the line. A null response is retried by
 * recursion, and callCount caps the total attempts at ServiceConfig.call_count.
 */
package com.sysabex.db;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysabex.model.Line;
import com.sysabex.model.Position;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchPositions {
    private String url = "";
    private JSONArray positionArray = null;
    /**
     * Starts empty, so getPositionList returns an empty list, not null, when the request is
     * skipped, fails or has no dataLightPosition.
     */
    private List<Position> positionList = new ArrayList<>();
    private Line line;
    private JSONObject lineObject;
    /**
     * Shared by both request methods, so one counter covers all attempts made by this instance.
     */
    private int callCount = 0;
    private Context context;

    public FetchPositions(Context context, long mobileId, String startTime, String endTime, int lineMode) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            HttpUrl.Builder builder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();

            // The same lineMode value is sent to the service and used below to choose the parser.
            // queryMode is always 0 here.
            builder.addPathSegment("lightpositions")
                    .addPathSegment(String.valueOf(mobileId))
                    .addQueryParameter("startTime", startTime)
                    .addQueryParameter("endTime", endTime)
                    .addQueryParameter("queryMode", "0")
                    .addQueryParameter("lineMode", String.valueOf(lineMode))
                    .build();
            url = builder.toString();
            if (lineMode == 0) getLightPositionsBetweenInterval();
            else getLightLineBetweenInterval();
        }
    }

    /**
     * Maps the whole positionArray into Position objects in one pass, ignoring JSON fields that
     * Position has no property for. It needs positionArray set first, and a malformed array is
     * rethrown unchecked rather than logged.
     */
    private void createPositionList() {
        ObjectMapper mapper;
        try {
            mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            Position[] positionObj = mapper.readValue(positionArray.toString(), Position[].class);
            positionList = new ArrayList<>(Arrays.asList(positionObj));

        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    private void getLightLineBetweenInterval() {
        // Stops once call_count attempts have been made. With call_count 0 or less, no request is
        // sent and line stays null.
        if (callCount >= ServiceConfig.call_count) return;
        try {
            callCount++;
            JSONObject response = new CallService(context).getService(null, "GET", url);
            if (response == null) {
                // A null response counts as one attempt and is tried again. With call_count 3, at
                // most three requests are made.
                getLightLineBetweenInterval();
            } else {
                // In this branch the payload under dataLightPosition is read as an object holding
                // a line string, while the positions branch reads the same key as an array.
                if (response.has("dataLightPosition") && response.get("dataLightPosition") != null) {
                    lineObject = response.getJSONObject("dataLightPosition");
                    line = new Line();
                    if (lineObject.has("line") && lineObject.getString("line") != null) {
                        line.setLine(lineObject.getString("line"));
                    }
                }
            }
        } catch (JSONException err) {
            // JSON errors are only logged, so line may stay null or be a Line without its line
            // text.
            FSLog.setLog(err.getMessage());
        }
    }

    private void getLightPositionsBetweenInterval() {
        if (callCount >= ServiceConfig.call_count) return;
        JSONObject jsonObject = new JSONObject();
        try {
            callCount++;
            JSONObject response = new CallService(context).getService(jsonObject, "GET", url);
            if (response == null) {
                getLightPositionsBetweenInterval();
            } else {
                if (response.has("dataLightPosition") && response.get("dataLightPosition") != null) {
                    // If dataLightPosition is not an array, getJSONArray throws, the error is
                    // logged, and the list keeps its previous contents.
                    positionArray = response.getJSONArray("dataLightPosition");
                    createPositionList();
                }
            }
        } catch (JSONException err) {
            FSLog.setLog(err.getMessage());
        }
    }

    public List<Position> getPositionList() {
        return positionList;
    }

    public Line getLine() {
        return line;
    }
}
