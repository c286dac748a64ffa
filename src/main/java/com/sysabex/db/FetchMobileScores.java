/*
 * Fetches a score summary for the mobile in Config.selectedMobilePerformance over a range of days.
 * The whole reply is mapped into a TotalScore, and any lg entries are attached to it as
 * MobileScore objects. The result is published as Config.selectedMobileTotalScore and in the
 * static companyMean. getMobileScoreTotal() tries again only when the reply is null, up to
 * ServiceConfig.call_count attempts.
 */
package com.sysabex.db;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysabex.model.MobileScore;
import com.sysabex.model.TotalScore;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchMobileScores {

	/**
	 * <p>Sirkete ait toplamPuan
	 */
	public static float companyMean;
	
	private Context context;
	private String url;
	private JSONArray lgArray;
	private List<MobileScore> lgList;
	private int callCount;

	public FetchMobileScores(Context context, String start, String end){
		url = "";
		lgArray = null;
		lgList = new ArrayList<MobileScore>();
		callCount = 0;
		
		if(ServiceConfig.call_service && !Config.appBackground){
			this.context = context;
			// Config.selectedMobilePerformance must be set before construction. Start and end are
			// padded to whole days, so a start value S is sent as "S 00:00:00" and an end value E
			// as "E 23:59:59".
			HttpUrl httpUrl = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder().addPathSegment("score")
					.addPathSegment("event")
					.addPathSegment(String.valueOf(Config.selectedMobilePerformance.getMobile()))
					.addQueryParameter("startTime", start + " 00:00:00")
					.addQueryParameter("endTime", end + " 23:59:59")
					.addQueryParameter("queryMode", "0")
					.build();

			url = httpUrl.toString();
			getMobileScoreTotal();
		}
	}

	private void createLgList() {
		try {			
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			lgList = new ArrayList<MobileScore>(Arrays.asList(objectMapper.readValue
					(this.lgArray.toString(), MobileScore[].class)));			
		} catch (JsonProcessingException e){
			throw new RuntimeException(e);
		}
	}

	private void getMobileScoreTotal(){
		
		if(callCount >= ServiceConfig.call_count){
			return;
		}
		callCount++;
		try {
			
			CallService callService = new CallService(context);
			JSONObject response = callService.getService(null, "GET", url);
			
			// Only a null reply is retried; if no attempt succeeds,
			// Config.selectedMobileTotalScore and companyMean keep their earlier values.
			if(response == null){
				getMobileScoreTotal();
			}
			else{
				
				TotalScore total = null;
				try {			
					ObjectMapper objectMapper = new ObjectMapper();
					objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
					// The whole reply is mapped with unknown fields ignored; a mapping error is
					// rethrown unchecked and escapes the constructor.
					total = objectMapper.readValue
							(response.toString(), TotalScore.class);			
				} catch (JsonProcessingException e){
					throw new RuntimeException(e);
				}
				
				if(total != null) {
					// Without an lg array, setLg is not called, but the total is still published.
					if(!response.has("lg") || response.getJSONArray("lg") == null){}
					else{
						this.lgArray = response.getJSONArray("lg");
						createLgList();
						total.setLg(lgList);
					}
					Config.selectedMobileTotalScore = total;
					total.setScore(total.getScore());
					// companyMean is static, so it keeps the last score fetched by any instance
					// until another reply replaces it.
					companyMean = total.getScore();
				}
			}
		} catch(JSONException ex){			
			FSLog.setLog(ex.getMessage());
		}
	}
}
