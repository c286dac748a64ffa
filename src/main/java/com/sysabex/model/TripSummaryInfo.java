/*
 * Mutable holder for a trip's summary figures: distance, duration, rolantiTotal, average speed and
 * maximum speed. All are floats that start at 0, and their setters store values without validation
 * or conversion.
 */
package com.sysabex.model;

public class TripSummaryInfo {
	private float distance = 0;
	private float duration = 0;
	private float rolantiTotal = 0;
	/**
	 * speedAvg and speedMax are set independently, and nothing here derives the average or checks
	 * it against the maximum.
	 */
	private float speedAvg = 0;
	private float speedMax = 0;

	public float getDistance() {
		return this.distance;
	}
	
	public float getDuration() {
		return this.duration;
	}
	
	public float getRolantiTotal() {
		return this.rolantiTotal;
	}
	
	public float getSpeedAvg() {
		return this.speedAvg;
	}
	
	public float getSpeedMax() {
		return this.speedMax;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}
	
	public void setDuration(float duration) {
		this.duration = duration;
	}
	
	public void setRolantiTotal(float rolantiTotal) {
		this.rolantiTotal = rolantiTotal;
	}
	
	public void setSpeedAvg(float speedAvg) {
		this.speedAvg = speedAvg;
	}
	
	public void setSpeedMax(float speedMax) {
		this.speedMax = speedMax;
	}
	
}
