/*
 * Requests customer points from the customerpoint endpoint while the object is being built. The
 * region array of the JSON reply becomes CustomerPoint objects, which are sorted by name and
 * published in Config.customerPointList. Both constructors build the URL and run call(), but only
 * when ServiceConfig.call_service is on and Config.appBackground is off; otherwise the list stays
 * empty. call() tries again while the reply has no region array, up to the callCount limit of
 * ServiceConfig.call_count, and passes a usable array to createPointList(). getCustomerPointList()
 * returns whatever list the constructor left behind.
 */
package com.sysabex.db;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysabex.model.CustomerPoint;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchCustomerPoints {
	
	private Context context;
	private String url;
	private JSONArray pointArray;
	private List<CustomerPoint> customerPointList;
	/**
	 * Counts the requests this instance has made; call() stops once the count reaches
	 * ServiceConfig.call_count, so a limit of 3 allows at most three GETs.
	 */
	private int callCount;

	public FetchCustomerPoints(Context context){
		
		url = ServiceConfig.SERVICE_URI;
		pointArray = null;
		customerPointList = new ArrayList<CustomerPoint>();
		callCount = 0;
		
		if(ServiceConfig.call_service && !Config.appBackground){
			this.context = context;
			// Sends fixed longitude and latitude values and no radius parameter.
			HttpUrl httpUrl = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder().addPathSegment("customerpoint")
					.addQueryParameter("longitude", "29.17").addQueryParameter("latitude", "40.98").build();

			url = httpUrl.toString();
			call();
		}
	}
	
	public FetchCustomerPoints(Context context, double lon, double lat, double radius){
		
		url = ServiceConfig.SERVICE_URI;
		pointArray = null;
		customerPointList = new ArrayList<CustomerPoint>();
		callCount = 0;
		
		if(ServiceConfig.call_service && !Config.appBackground){
			this.context = context;
			// The radius is cast to int before it is sent, so 2.9 goes out as 2.
			HttpUrl httpUrl = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder().addPathSegment("customerpoint")
					.addQueryParameter("longitude", String.valueOf(lon)).addQueryParameter("latitude", String.valueOf(lat))
					.addQueryParameter("radius", String.valueOf((int) radius)).build();

			url = httpUrl.toString();
			call();
		}
	}
	
	/**
	 * Maps each listed character to its one-based position: 'A' gives 1, 'Ç' gives 4 and '9' gives
	 * 38.
	 */
	private HashMap<Character, Integer> alphabetMap()
	{
	     HashMap<Character, Integer> map = new HashMap<Character, Integer>();
	     Character[] mapContent = new Character[]{'A', 'B', 'C', 'Ç', 'D', 'E', 'F', 'G', 'Ğ',
	    		 'H', 'I', 'İ', 'J', 'K', 'L', 'M', 'N', 'O', 'Ö', 'P',  'R', 'S', 'Ş', 'T', 'U', 'Ü', 'V', 'Y', 'Z', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
	     for (int index = 0; index < mapContent.length; index++) {
	          map.put(mapContent[index], index + 1);
	     }
	     return map;
	}
	
	private void call() {

		if(callCount >= ServiceConfig.call_count){
			return;
		}
		callCount++;
		try {
			
			CallService callService = new CallService(context);
			JSONObject response = callService.getService(null, "GET", url);
			
			// A null reply, or one without a region array, leads to another attempt; a
			// JSONException is only logged and ends the attempts.
			if(response != null && response.has("region") && response.getJSONArray("region") != null)
			{
				this.pointArray = response.getJSONArray("region");
				createPointList();
			}
			else{
				call();
			}
		} catch(JSONException ex){			
			FSLog.setLog(ex.getMessage());
		}
	}

	private void createPointList() {

		try {			
			ObjectMapper objectMapper = new ObjectMapper();

			// JSON fields that CustomerPoint does not declare are ignored instead of failing the
			// mapping; a parse error is rethrown unchecked and escapes the constructor.
			objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			customerPointList = new ArrayList<CustomerPoint>(Arrays.asList(objectMapper.readValue
					(this.pointArray.toString(), CustomerPoint[].class)));			
		} catch (JsonProcessingException e){
			throw new RuntimeException(e);
		}
		
		sortAlphabeticallyAscending(alphabetMap(), this.customerPointList);
		// The changed flag is set only when there was no earlier list or the sizes differ, so a
		// new list of the same size with different contents counts as unchanged.
		Config.changedPointList = Config.customerPointList == null || (this.customerPointList != null && Config.customerPointList.size() != this.customerPointList.size());
		Config.customerPointList = this.customerPointList;
		if(Config.customerPointList == null){
			call();
		}
	}
    
	/**
	 * Sorts the list in place by name with compareToIgnoreCase, so "ali" and "Ali" compare equal;
	 * every name must be non-null because compare calls getName() on both points.
	 */
	private void sortAlphabeticallyAscending(final HashMap<Character, Integer> alphabetMap, List<CustomerPoint> customerPointList)
	{
	     Collections.sort(customerPointList, new Comparator<CustomerPoint>()
	     {
	          @Override
	          public int compare(CustomerPoint point1, CustomerPoint point2)
	          {
	        	  return point1.getName().compareToIgnoreCase(point2.getName())  ;
	          }
	     });
	}


	/**
	 * Empty when the request was skipped or no attempt produced a region array.
	 */
	public List<CustomerPoint> getCustomerPointList() {		
		return this.customerPointList;
	}
}
