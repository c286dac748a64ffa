/*
 * Fetches scores for the mobile in Config.selectedMobilePerformance and maps them to Score
 * objects. The range runs from a caller-given start date up to midnight of the day after the
 * current date. The constructor builds the URL and runs the request, and a null response is
 * retried up to ServiceConfig.call_count attempts. After each non-null response, the static
 * companyMean is taken from the score list.
 */
package com.sysabex.db;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysabex.model.Score;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchScores {
    private String url = "";
    private JSONArray scoreArray = null;
    private List<Score> scoreList = new ArrayList<>();
    private String endDate;
    private int callCount = 0;

    private Context context;

    /**
     * Static, so every instance shares it, and it keeps the value from the latest fetch that had a
     * matching score.
     */
    public static float companyMean;

    public FetchScores(Context context, String startDate, String enDate) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            // The range ends tomorrow at 00:00:00, so scores from the whole current day fall
            // inside it.
            Date date = dayAfter(new Date());
            endDate = dayStr(date);
            HttpUrl.Builder builder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
            builder
                    .addPathSegment("score")
                    .addPathSegment(String.valueOf(Config.selectedMobilePerformance.getMobile()))
                    .addQueryParameter("startTime", startDate + " 00:00:00")
                    .addQueryParameter("endTime", endDate + " 00:00:00")
                    .build();
            url = builder.toString();
            getScores();
        }
    }

    private void createScoreList() {
        ObjectMapper mapper;
        try {
            mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            Score[] scoreObj = mapper.readValue(scoreArray.toString(), Score[].class);
            scoreList = new ArrayList<>(Arrays.asList(scoreObj));

        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Calendar.add carries across month and year ends, so the last day of a month yields the first
     * day of the next.
     */
    private Date dayAfter(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, 1);
        return cal.getTime();
    }

    /**
     * Formats in the device's default time zone, the same zone that Calendar.getInstance uses in
     * dayAfter.
     */
    private String dayStr(Date date) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    private void getScores() {
        if (callCount >= ServiceConfig.call_count) return;
        try {
            callCount++;
            JSONObject response = new CallService(context).getService(null, "GET", url);
            if (response == null) {
                getScores();
            } else {
                if (response.has("score") && response.getJSONArray("score") != null) {
                    scoreArray = response.getJSONArray("score");
                    createScoreList();
                }
                // Runs even without a score array, in which case scoreList keeps its earlier
                // contents.
                setCompanyMean();
            }
        } catch (JSONException err) {
            FSLog.setLog(err.getMessage());
        }
    }

    /**
     * Keeps the safe drive score of the last score whose type id equals 2.0. With no match,
     * companyMean keeps its previous value, which is 0 on first use.
     */
    private void setCompanyMean() {
        for (Score score : scoreList) {
            if (score.getScoreTypeId() == 2.0F) {
                companyMean = score.getSafeDriveScore();
            }
        }
    }

    public List<Score> getScoreList() {
        return scoreList;
    }
}
