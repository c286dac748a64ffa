/*
 * Fetches address suggestions from the address service at ADDRESS_URI for a keyword and optional
 * coordinates, then maps the suggestions array to Address objects. getAddress builds the request
 * on every call and retries a null response by calling itself. It returns null in four cases:
 * calls are blocked, the cap is reached, the suggestions key is absent, or a JSONException occurs.
 */
package com.sysabex.db;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysabex.model.Address;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAddress {

    private Context context;
    private String url;
    private JSONArray suggestions;
    /**
     * Never reset, so one instance allows at most ServiceConfig.call_count requests over its whole
     * life, not per search. After that, getAddress always returns null.
     */
    private int callCount = 0;

    public SearchAddress(Context context) {
        this.context = context;
    }

    private List<Address> createAddressList(JSONArray addressArray) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            // Maps the whole array in one pass and copies it into a resizable ArrayList. A mapping
            // error is rethrown unchecked.
            return new ArrayList<>(Arrays.asList(mapper.readValue(addressArray.toString(), Address[].class)));
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    public List<Address> getAddress(String keyword, String latitude, String longitude, int count) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            if (callCount >= ServiceConfig.call_count) return null;
            callCount++;
            HttpUrl.Builder urlBuilder = HttpUrl.parse(ServiceConfig.ADDRESS_URI).newBuilder();
            urlBuilder.addQueryParameter("Key", ServiceConfig.LOCATIONBOX_KEY)
                    .addQueryParameter("Cmd", "GetSuggestions")
                    .addQueryParameter("Typ", "JSON")
                    .addQueryParameter("Count", String.valueOf(count));
            // Values that fail Config.isNotNull are left out of the query instead of being sent.
            if (Config.isNotNull(latitude))
                urlBuilder.addQueryParameter("Latitude", latitude);
            if (Config.isNotNull(longitude))
                urlBuilder.addQueryParameter("Longitude", longitude);
            if (Config.isNotNull(keyword))
                urlBuilder.addQueryParameter("Keyword", keyword);

            url = urlBuilder.toString();
            try {
                CallService callService = new CallService(context);
                JSONObject jsonObject = callService.getService(null, "GET", url);
                if (jsonObject != null) {
                    if (jsonObject.has("suggestions") && jsonObject.getJSONArray("suggestions") != null) {
                        suggestions = jsonObject.getJSONArray("suggestions");
                        return createAddressList(suggestions);
                    }
                } else
                    return getAddress(keyword, latitude, longitude, count);
            } catch (JSONException e) {
                FSLog.setLog(e.getMessage());
            }
        }
        return null;
    }
}
