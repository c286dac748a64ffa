/*
 * Fetches the user's notifications for a date interval from the service and turns the response
 * into model objects. The constructor builds a GET URL that covers both boundary days in full,
 * then immediately calls getUserNotificationsBetweenInterval, which retries on a null response
 * until ServiceConfig.call_count attempts are used. The top-level JSON is mapped to a
 * UserNotification. Its day array is mapped day by day in createUserNotificationDayList, and each
 * day's notification array in setNotificationList. The resulting day list is stored on the
 * UserNotification, in a field, and in Config.userNotificationDayList, all as the same list
 * object.
 */
package com.sysabex.db;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysabex.model.Notification;
import com.sysabex.model.UserNotification;
import com.sysabex.model.UserNotificationDay;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchUserNotifications {
    /**
     * Static, so the URL built by the most recent constructor is shared by every instance of this
     * class.
     */
    private static String url;
    private Context context;
    private UserNotification userNotification;
    private JSONArray userNotificationDayArray;
    private List<UserNotificationDay> userNotificationDayList= new ArrayList<>();
    /**
     * Number of requests made so far; getUserNotificationsBetweenInterval stops once it reaches
     * ServiceConfig.call_count, which is 5 by default.
     */
    private int callCount=0;

    public FetchUserNotifications(Context context, String startTime, String endTime) {
        // When service calls are blocked or the app is in the background, nothing is fetched, and
        // the getters return null and an empty list.
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            HttpUrl.Builder urlBuilder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
            // The bare dates get time-of-day suffixes so the interval spans both whole days: a
            // start value D is sent as "D 00:00:00" and an end value E as "E 23:59:59".
            urlBuilder.addPathSegment("usernotification")
                    .addPathSegment("getusernotificationbyinterval")
                    .addQueryParameter("startTime", startTime + " 00:00:00")
                    .addQueryParameter("endTime", endTime + " 23:59:59")
                    .addQueryParameter("alarmStatus","1")
                    .addQueryParameter("queryMode","-1")
                    .build();
            url = urlBuilder.toString();
            getUserNotificationsBetweenInterval();
        }
    }

    private void createUserNotificationDayList(JSONArray userNotificationDayArrayLocal) {
        ArrayList<UserNotificationDay> userNotificationDays=new ArrayList<>();
        // The loop bound comes from the field while elements are read from the parameter; both
        // refer to the same array when called from getUserNotificationsBetweenInterval.
        for (int i = 0; i < userNotificationDayArray.length(); i++) {
            JSONObject tempJsonObject = userNotificationDayArrayLocal.optJSONObject(i);
            ObjectMapper mapper = new ObjectMapper();
            // Unknown JSON properties are ignored, so fields absent from UserNotificationDay do
            // not make the mapping fail.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            UserNotificationDay userNotificationDay = null;
            try {
                userNotificationDay = mapper.readValue(tempJsonObject.toString(), UserNotificationDay.class);
            } catch (JsonProcessingException e) {
                // This unchecked exception is not caught by the JSONException handler in the
                // caller, so it escapes the constructor.
                throw new RuntimeException(e);
            }
            if (userNotificationDay != null) {
                try {
                    // A day without a userNotification key keeps whatever Jackson mapped. If the
                    // key holds something that is not an array, the JSONException is logged and
                    // only this day is dropped.
                    if (tempJsonObject.has("userNotification") && tempJsonObject.getJSONArray("userNotification") != null) {
                        userNotificationDay = setNotificationList(userNotificationDay, tempJsonObject.getJSONArray("userNotification"));
                    }
                    userNotificationDays.add(userNotificationDay);
                } catch (JSONException e) {
                    FSLog.setLog(e.getMessage());
                }
            }
        }
        // userNotification was set by getUserNotificationsBetweenInterval just before this method
        // runs, so it is non-null here.
        userNotification.setUserNotificationDayList(userNotificationDays);
        userNotificationDayList = userNotificationDays;
        Config.userNotificationDayList = userNotificationDays;
    }

    private void getUserNotificationsBetweenInterval() {
        // Retry cap: each null response recurses once, so at most call_count requests are made for
        // one instance.
        if(callCount>=ServiceConfig.call_count) return;
        callCount++;
        try {
            CallService callService = new CallService(context);
            JSONObject jsonObject = callService.getService(null, "GET", url);
            if (jsonObject != null) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                try {
                    userNotification = mapper.readValue(jsonObject.toString(), UserNotification.class);
                } catch (JsonProcessingException e) {
                    throw new RuntimeException(e);
                }
                // Without this key the day list stays empty, and only the top-level mapping is
                // kept.
                if(jsonObject.has("getUserNotificationBetweenInterval") && jsonObject.getJSONArray("getUserNotificationBetweenInterval")!=null) {
                    userNotificationDayArray = jsonObject.getJSONArray("getUserNotificationBetweenInterval");
                    createUserNotificationDayList(userNotificationDayArray);
                }
            } else {
                // A null response is retried by recursion. Once the cap is hit, userNotification
                // stays null.
                getUserNotificationsBetweenInterval();
            }
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
    }

    private UserNotificationDay setNotificationList(UserNotificationDay userNotificationDay, JSONArray notificationArray) {
        ArrayList<Notification> notificationList=new ArrayList<>();
        for (int i = 0; i < notificationArray.length(); i++) {
            JSONObject tempJsonObject = notificationArray.optJSONObject(i);
            if (tempJsonObject == null) return userNotificationDay;
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                Notification notification = mapper.readValue(tempJsonObject.toString(), Notification.class);
                if (notification != null) {
                    notificationList.add(notification);
                }
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
        }
        userNotificationDay.setNotificationList(notificationList);
        return userNotificationDay;
    }

    public UserNotification getUserNotification() {
        return userNotification;
    }

    /**
     * Filled with the parsed days when the response carries them, otherwise empty; the same days
     * are also on getUserNotification().
     */
    public List<UserNotificationDay> getUserNotificationsDayList() {
        return userNotificationDayList;
    }
}
