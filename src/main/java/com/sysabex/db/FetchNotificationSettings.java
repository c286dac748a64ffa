/*
 * Loads the notification settings from the notification/list endpoint when the service is enabled
 * and the app is in the foreground. The notification array is mapped into NotificationSettings
 * objects, which are published as Config.notificationSettings. call() tries again only when the
 * reply is null, up to ServiceConfig.call_count attempts.
 */
package com.sysabex.db;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysabex.model.NotificationSettings;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchNotificationSettings {
	
	private Context context;
	private String url;
	private JSONArray notifArray;
	private List<NotificationSettings> notificationSettingsList;
	private int callCount;

	public FetchNotificationSettings(Context context){
		url = "";
		notifArray = null;
		notificationSettingsList = new ArrayList<NotificationSettings>();
		callCount = 0;
		
		if(ServiceConfig.call_service && !Config.appBackground){
			this.context = context;
			HttpUrl httpUrl = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder().addPathSegment("notification")
					.addPathSegment("list").build();

			url = httpUrl.toString();
			call();
		}
	}
	
	private void call(){
		
		if(callCount >= ServiceConfig.call_count){
			return;
		}
		callCount++;
		try {
			
			CallService callService = new CallService(context);
			JSONObject response = callService.getService(null, "GET", url);
			
			// Only a null reply is retried. A reply without a notification array ends the attempts
			// and leaves the list empty; a JSONException is logged and does the same.
			if(response == null){
				call();
			}
			else if(!response.has("notification") || response.getJSONArray("notification") == null){
				return;
			}
			else{
				this.notifArray = response.getJSONArray("notification");
				createNotifList();
			}
		} catch(JSONException ex){			
			FSLog.setLog(ex.getMessage());
		}
	}
	
	private void createNotifList() {
		try {			
			ObjectMapper objectMapper = new ObjectMapper();
			// Unknown JSON fields are ignored; a mapping error is rethrown unchecked and escapes
			// the constructor.
			objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			notificationSettingsList = new ArrayList<NotificationSettings>
			(Arrays.asList(objectMapper.readValue
					(this.notifArray.toString(), NotificationSettings[].class)));			
		} catch (JsonProcessingException e){
			throw new RuntimeException(e);
		}
		// The cast holds because the list was just built as an ArrayList.
		Config.notificationSettings = (ArrayList<NotificationSettings>) notificationSettingsList;
	}

	/**
	 * Never null: it starts as an empty list and is replaced only by a successful mapping.
	 */
	public List<NotificationSettings> getNotificationSettingsList() {
		return this.notificationSettingsList;
	}
}
