/*
 * Loads the mobiles with a given status from the mobiles/groupstatus endpoint, optionally narrowed
 * to one group, and maps the mobile array of the reply into Mobile objects. The constructor builds
 * the URL in the urlBuilder field and then runs call(). call() tries again while the mobile array
 * is missing, up to ServiceConfig.call_count attempts. This class writes nothing to Config;
 * callers read the result through getMobileList().
 */
package com.sysabex.db;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysabex.model.Mobile;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchGroupMobilesAccordingToStatus {
	
	private Context context;
	private String url;
	private JSONArray mobileArray;
	private List<Mobile> mobileList;
	private int callCount;

	public FetchGroupMobilesAccordingToStatus(Context context, String group, int status){
		url = "";
		mobileArray = null;
		mobileList = new ArrayList<Mobile>();
		callCount = 0;
		
		if(ServiceConfig.call_service && !Config.appBackground){
			this.context = context;
			urlBuilder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
			// When Config.isNotNull rejects the group, no groupname parameter is sent, so status
			// 40 gives a path ending in mobiles/groupstatus/40.
			if(!Config.isNotNull(group)){
				urlBuilder.addPathSegment("mobiles").addPathSegment("groupstatus")
						.addPathSegment(String.valueOf(status)).build();

				url = urlBuilder.toString();
				urlBuilder = null;
			}
			else{
				urlBuilder.addPathSegment("mobiles").addPathSegment("groupstatus")
						.addPathSegment(String.valueOf(status)).addQueryParameter("groupname", group)
						.build();

				url = urlBuilder.toString();
				urlBuilder = null;
			}
			call();
		}
	}
	
	/**
	 * Used only while the constructor builds the URL, and set back to null right after.
	 */
	private HttpUrl.Builder urlBuilder;
	
	private void call() {

		if(callCount >= ServiceConfig.call_count){
			return;
		}
		callCount++;
		try {
			
			CallService callService = new CallService(context);
			JSONObject response = callService.getService(null, "GET", url);
			
			// A null reply or a missing mobile array leads to another attempt; a JSONException is
			// logged and stops further attempts.
			if(response != null && response.has("mobile") && response.getJSONArray("mobile") != null)
			{
				this.mobileArray = response.getJSONArray("mobile");
				createMobileList();
			}
			else{
				call();
			}
		} catch(JSONException ex){			
			FSLog.setLog(ex.getMessage());
		}
	}

	private void createMobileList() {

		try {			
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

			mobileList = new ArrayList<Mobile>(Arrays.asList(objectMapper.readValue
					(this.mobileArray.toString(), Mobile[].class)));			
		} catch (JsonProcessingException e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Never null: it is an empty list when the request was skipped or no attempt returned a mobile
	 * array.
	 */
	public List<Mobile> getMobileList() {		
		return this.mobileList;
	}
}
