/*
 * Fetches events from the lightevents endpoint with itemNumber 2, but only when the service is
 * enabled and the app is in the foreground. The getEvent array is mapped into Event objects, which
 * are stored both in Config.events and in this instance. getEvents() tries again only when the
 * reply is null, up to ServiceConfig.call_count attempts; a reply without getEvent ends the
 * attempts at once.
 */
package com.sysabex.db;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysabex.model.Event;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchEvents {
	
	private Context context;
	private String url;
	private JSONArray eventArray;
	private List<Event> eventList;
	private int callCount;

	public FetchEvents(Context context){
		url = "";
		eventArray = null;
		callCount = 0;
		
		if(ServiceConfig.call_service && !Config.appBackground){
			this.context = context;
			url = ServiceConfig.SERVICE_URI;
			getEvents();
		}
	}
	
	/**
	 * Returns null for a null array; otherwise the mapped list also replaces Config.events.
	 */
	private List<Event> createEventList(JSONArray eventjArray)
	{
		if(eventjArray == null){
			return null;
		}
		List<Event> result;
		try {			
			ObjectMapper objectMapper = new ObjectMapper();
			// Unknown JSON fields are ignored; a mapping error is rethrown unchecked and escapes
			// the constructor.
			objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			 				
			result = new ArrayList<Event>(Arrays.asList(objectMapper.readValue
					(eventjArray.toString(), Event[].class)));
			
		} catch (JsonProcessingException e){
			throw new RuntimeException(e);
		}
		
		Config.events = (ArrayList<Event>) result;
		return result;
	}

	private void getEvents(){
		
		if(callCount >= ServiceConfig.call_count){
			return;
		}
		callCount++;
		try {
			HttpUrl httpUrl = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder().addPathSegment("lightevents")
					.addQueryParameter("itemNumber", "2").build();

			url = httpUrl.toString();
			CallService callService = new CallService(context);
			JSONObject response = callService.getService(null, "GET", url);
			
			if(response != null){
				// A reply without a getEvent array is not retried, and eventList stays null.
				if(!response.has("getEvent") || response.getJSONArray("getEvent") == null){
					return;
				}
					
				this.eventArray = response.getJSONArray("getEvent");
				this.eventList = createEventList(this.eventArray);	
			}
			else{
				getEvents();
			}
		} catch(JSONException ex){			
			FSLog.setLog(ex.getMessage());
		}
	}

	/**
	 * Null unless a getEvent array was parsed, because the constructor never assigns eventList.
	 */
	public List<Event> getEventList() {
		return this.eventList;
	}
}
