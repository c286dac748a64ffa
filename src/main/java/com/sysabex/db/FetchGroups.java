/*
 * Loads the user's groups from the usergroups endpoint, in the language set by Config.language,
 * and publishes the mapped Group list as Config.groupList. getUserGroups() tries again while the
 * reply has no userGroup array. Once the ServiceConfig.call_count budget is spent and Config still
 * holds no groups, it puts a single placeholder group there. getGroupMobile() fetches one group's
 * mobiles in a single request, and getUserGroupMobiles() draws on the same callCount budget as
 * getUserGroups().
 */
package com.sysabex.db;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysabex.model.Group;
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

public class FetchGroups {
	
	private Context context;
	private String urlGroups;
	private String urlMobiles;
	private JSONArray groupArray;
	private List<Group> groupList;
	/**
	 * Shared by getUserGroups() and getUserGroupMobiles(), so attempts by either one count against
	 * the same limit.
	 */
	private int callCount;

	public FetchGroups(Context context){
		urlGroups = "";
		urlMobiles = "";
		groupArray = null;
		groupList = new ArrayList<Group>();
		callCount = 0;
		
		if(ServiceConfig.call_service && !Config.appBackground){
			this.context = context;
			HttpUrl httpUrl = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder().addPathSegment("usergroups")
					.addQueryParameter("language", Config.language).build();

			urlGroups = httpUrl.toString();
			getUserGroups();
		}
	}

	private void createGroupList() {

		try {			
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			
			groupList = new ArrayList<Group>(Arrays.asList(objectMapper.readValue
					(this.groupArray.toString(), Group[].class)));			
		} catch (JsonProcessingException e){
			throw new RuntimeException(e);
		}
		
		// The cast holds because groupList was just built as an ArrayList.
		Config.groupList = (ArrayList<Group>) groupList;
	}
	
	/**
	 * Maps a mobile array into Mobile objects and ignores unknown fields; a mapping error is
	 * rethrown unchecked.
	 */
	private List<Mobile> createMobileList(JSONArray mobileArray)
	{
		try {			
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			
			return new ArrayList<Mobile>(Arrays.asList(objectMapper.readValue
					(mobileArray.toString(), Mobile[].class)));			
		} catch (JsonProcessingException e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sends one GET to mobiles/group/{group} with no retry; a missing mobile array or a
	 * JSONException leaves the result an empty list, never null.
	 */
	private List<Mobile> getGroupMobile(String group){
		JSONArray mobileArray = new JSONArray();
		JSONObject response = new JSONObject();
		List<Mobile> mobileList = new ArrayList<Mobile>();
		try {
			HttpUrl httpUrl = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder().addPathSegment("mobiles")
					.addPathSegment("group").addPathSegment(group).build();

			urlMobiles = httpUrl.toString();

			CallService callService = new CallService(context);
			response = callService.getService(response, "GET", urlMobiles);
			
			if(response != null && response.has("mobile") && response.getJSONArray("mobile") != null){
				mobileArray = response.getJSONArray("mobile");
				mobileList = createMobileList(mobileArray);
			}
		} catch(JSONException ex){			
			FSLog.setLog(ex.getMessage());
		}
		return mobileList;
	}
	
	private void getUserGroupMobiles(){
		
		// With no groups known, Config.groupList is reset to an empty list and no attempt is
		// counted.
		if(Config.groupList == null || Config.groupList.size() == 0){
			Config.groupList = new ArrayList<Group>();
			return;
		}
		if(callCount >= ServiceConfig.call_count){
			return;
		}
		callCount++;
		urlMobiles = ServiceConfig.SERVICE_URI;
	}
	
	/**
	 * service that gets all groups of a certain user
	 */
	private void getUserGroups(){
		
		if(callCount >= ServiceConfig.call_count){
			// Once the budget is spent, a missing or empty Config.groupList receives one group
			// whose name, key and value are all empty strings, so readers still find one entry.
			if(Config.groupList == null || Config.groupList.size() == 0){
				Group group = new Group();
				group.setGroupName("");
				group.setGroupKey("");
				group.setGroupValue("");
				Config.groupList = new ArrayList<Group>();
				Config.groupList.add(group);
			}
			return;
		}
		callCount++;
		try {
			
			CallService callService = new CallService(context);
			JSONObject response = callService.getService(null, "GET", urlGroups);
			
			// A missing userGroup array leads to another attempt; a JSONException is only logged,
			// ends the attempts and adds no placeholder.
			if(response != null && response.has("userGroup") && response.getJSONArray("userGroup") != null)
			{
				this.groupArray = response.getJSONArray("userGroup");
				createGroupList();
			}
			else{
				getUserGroups();
			}
		} catch(JSONException ex){			
			FSLog.setLog(ex.getMessage());
		}
	}
}
