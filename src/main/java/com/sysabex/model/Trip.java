/*
 * Holds trip totals (average and maximum speed, distance, rolanti time and total time) together
 * with the TripData rows. The totals are set from outside and are not computed from the rows here.
 */
package com.sysabex.model;

import java.util.ArrayList;
import java.util.List;

public class Trip {

	private float averageSpeed = 0;
	private float distanceTotal = 0;
	/**
	 * Starts empty, and getDataTrip returns the list itself, so adding to it changes this trip;
	 * setDataTrip can replace it with null.
	 */
	private List<TripData> dataTrip = new ArrayList<TripData>();
	private float rolantiTotal = 0;
	private float speedMax = 0;
	private float timeTotal = 0;


	public float getAverageSpeed() {
		return averageSpeed;
	}

	public List<TripData> getDataTrip() {
		return dataTrip;
	}

	public float getDistanceTotal() {
		return distanceTotal;
	}

	public float getRolantiTotal() {
		return rolantiTotal;
	}

	public float getSpeedMax() {
		return speedMax;
	}

	public float getTimeTotal() {
		return timeTotal;
	}

	public void setAverageSpeed(float averageSpeed) {
		this.averageSpeed = averageSpeed;
	}

	public void setDataTrip(List<TripData> dataTrip) {
		this.dataTrip = dataTrip;
	}

	public void setDistanceTotal(float distanceTotal) {
		this.distanceTotal = distanceTotal;
	}

	public void setRolantiTotal(float rolantiTotal) {
		this.rolantiTotal = rolantiTotal;
	}

	public void setSpeedMax(float speedMax) {
		this.speedMax = speedMax;
	}

	public void setTimeTotal(float timeTotal) {
		this.timeTotal = timeTotal;
	}

}
