/*
 * Fetches the drive performance of the mobile in Config.selectedMobilePerformance over a range of
 * days. It builds a DrivePerformance from the first element of the drivePerformance array and maps
 * that element's events into PerformanceEvent objects. The steps run in a fixed order:
 * getDrivePerfomance() stores the array, setDrivePerformance() maps its first object and keeps it
 * in drivePerformanceObject, and setEvents() reads the events array from that same object.
 * setDrivePerformance() and createEventList() each attach the current eventList to the performance
 * and publish it as Config.selectedPerforamnceEventList. Only a null reply is retried, up to
 * ServiceConfig.call_count attempts.
 */
package com.sysabex.db;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysabex.model.DrivePerformance;
import com.sysabex.model.PerformanceEvent;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchPerformanceScores {

	public static int companyMean;
	private Context context;
	private String url;

	private JSONArray drivePerformanceArray;
	private JSONObject drivePerformanceObject;
	/**
	 * Starts empty, so a performance without events still gets a non-null list attached.
	 */
	private List<PerformanceEvent> eventList;
	private JSONArray eventArray;
	private DrivePerformance drivePerfomance;
	private int callCount;

	public FetchPerformanceScores(Context context, String start, String end) {
		this.eventList = new ArrayList<PerformanceEvent>();
		url = "";
		drivePerfomance = null;
		callCount = 0;

		if (ServiceConfig.call_service && !Config.appBackground) {
			this.context = context;
			// Config.selectedMobilePerformance must be set first; start and end are padded to
			// whole days, as "S 00:00:00" and "E 23:59:59" for values S and E.
			HttpUrl httpUrl = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder()
					.addPathSegment("driveperformance")
					.addQueryParameter("mobileId", String.valueOf(Config.selectedMobilePerformance.getMobile()))
					.addQueryParameter("startTime", start + " 00:00:00")
					.addQueryParameter("endTime", end + " 23:59:59")
					.build();

			url = httpUrl.toString();
			getDrivePerfomance();
		}
	}

	private void createEventList() {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			eventList = new ArrayList<PerformanceEvent>(Arrays.asList(objectMapper.readValue(this.eventArray.toString(),
					PerformanceEvent[].class)));
		} catch (JsonProcessingException e) {
			throw new RuntimeException(e);
		}

		if (drivePerfomance != null) {
			drivePerfomance.setEvents(eventList);
		}
		Config.selectedPerforamnceEventList = (ArrayList<PerformanceEvent>) eventList;
	}

	/**
	 * Formats a date as a four-digit year, then a two-digit month and day, separated by hyphens.
	 */
	private String dayStr(Date d) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(d);
	}

	/**
	 * Mobilin sürüş kirilimi.
	 */
	private void getDrivePerfomance() {

		if (callCount >= ServiceConfig.call_count) {
			return;
		}
		callCount++;
		try {

			CallService callService = new CallService(context);
			JSONObject response = callService.getService(null, "GET", url);

			if (response == null) {
				getDrivePerfomance();
			} else {

				if (response.has("drivePerformance") && response.getJSONArray("drivePerformance") != null) {
					drivePerformanceArray = response.getJSONArray("drivePerformance");
				}

				// Without a drivePerformance array nothing is mapped and the performance stays
				// null.
				if (drivePerformanceArray == null) {
					return;
				}
				setDrivePerformance();

				// An empty array, or a first element that is not an object, leaves the performance
				// null, so events are not read.
				if (drivePerfomance == null) {
					return;
				}
				setEvents();
			}
		} catch (JSONException ex) {
			FSLog.setLog(ex.getMessage());
		}
	}
	
	/**
	 * Must run after setDrivePerformance(), which sets drivePerformanceObject; without an events
	 * array, the empty list attached earlier stays in place.
	 */
	private void setEvents(){
		try {
			if(drivePerformanceObject.has("events") && drivePerformanceObject.getJSONArray("events") != null){
				eventArray = drivePerformanceObject.getJSONArray("events");
				createEventList();
			}
		} catch (JSONException ex) {
			FSLog.setLog(ex.getMessage());
		}
	}

	/**
	 * Null when the request was skipped or no usable first element arrived.
	 */
	public DrivePerformance getDrivePerformance() {
		return drivePerfomance;
	}

	/**
	 * Requires drivePerformanceArray to be set first. optJSONObject(0) yields null for an empty
	 * array or a non-object first element, and then no mapping happens.
	 */
	public void setDrivePerformance() {

		drivePerformanceObject = drivePerformanceArray.optJSONObject(0);

		if (drivePerformanceObject != null) {
			try {
				ObjectMapper objectMapper = new ObjectMapper();
				objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				drivePerfomance = objectMapper.readValue(drivePerformanceObject.toString(), DrivePerformance.class);
			} catch (JsonProcessingException e) {
				throw new RuntimeException(e);
			}
		}

		// Here eventList is still the empty list from the constructor, so an empty list is
		// published first and replaced once setEvents() maps the events.
		if (drivePerfomance != null) {
			drivePerfomance.setEvents(eventList);
		}
		Config.selectedPerforamnceEventList = (ArrayList<PerformanceEvent>) eventList;
	}
}
