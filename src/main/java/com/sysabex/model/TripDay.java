/*
 * Holds one day of a trip: its parent Trip, a day label and that day's TripData entries.
 */
package com.sysabex.model;

import com.sysabex.util.Config;

import java.util.List;

public class TripDay {
	private Trip trip;
	private String day = "";
	/**
	 * Has no initializer, so getTripDataList returns null until setTripDataList is called.
	 */
	private List<TripData> tripDataList;

	public String getDay() {
		// Whenever Config.isNotNull rejects the stored day, callers get an empty string instead.
		return Config.isNotNull(this.day) ? this.day : "";
	}

	public Trip getTrip() {
		return this.trip;
	}
	
	public List<TripData> getTripDataList() {
		return this.tripDataList;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setTrip(Trip trip) {
		this.trip = trip;
	}
	
	public void setTripDataList(List<TripData> tripDataList) {
		this.tripDataList = tripDataList;
	}

}
