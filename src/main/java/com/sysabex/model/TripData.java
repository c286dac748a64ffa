/*
 * Holds one trip row: vehicle alias, driver name, start and stop timestamps and locations, and
 * figures for duration, speeds, start kilometre, rolanti and GPS distance. Each string getter
 * checks its field with Config.isNotNull and returns an empty string when the check fails, so
 * views can show the text without null checks. The numbers default to 0 and are returned exactly
 * as set.
 */
package com.sysabex.model;

import com.sysabex.util.Config;

public class TripData {

	private String alias = "";
	private String startPosTimeStamp = "";
	private String stopPosTimeStamp = "";
	private String startLbsLocation = "";
	private String stopLbsLocation = "";
	/**
	 * Plain floats with no unit or range check; they are stored and returned unchanged.
	 */
	private float deltaTime = 0;
	private float speedMax = 0;
	private float speedAvg = 0;
	private float startKm = 0;
	private float rolantiTotal = 0;
	private float distanceGps = 0;
	private String driverName = "";

	public String getAlias() {
		String s;
		if (Config.isNotNull(alias))
			s = alias;
		else
			s = "";

		return s;
	}

	public float getDeltaTime() {
		return deltaTime;
	}

	public float getDistanceGps() {
		return distanceGps;
	}

	public String getDriverName() {
		String s;
		if (Config.isNotNull(driverName))
			s = driverName;
		else
			s = "";
		return s;
	}

	public float getRolantiTotal() {
		return rolantiTotal;
	}

	public float getSpeedAvg() {
		return speedAvg;
	}

	public float getSpeedMax() {
		return speedMax;
	}

	public float getStartKm() {
		return startKm;
	}

	public String getStartLbsLocation() {
		// The initial empty value is overwritten on both branches, and the other start and stop
		// getters follow the same pattern.
		String s = "";
		if (Config.isNotNull(startLbsLocation))
			s = startLbsLocation;
		else
			s = "";
		return s;
	}

	public String getStartPosTimeStamp() {
		String s = "";
		if (Config.isNotNull(startPosTimeStamp))
			s = startPosTimeStamp;
		else
			s = "";
		return s;
	}

	public String getStopLbsLocation() {
		String s = "";
		if (Config.isNotNull(stopLbsLocation))
			s = stopLbsLocation;
		else
			s = "";
		return s;
	}

	public String getStopPosTimeStamp() {
		String s = "";
		if (Config.isNotNull(stopPosTimeStamp))
			s = stopPosTimeStamp;
		else
			s = "";
		return s;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setDeltaTime(float deltaTime) {
		this.deltaTime = deltaTime;
	}

	public void setDistanceGps(float distanceGps) {
		this.distanceGps = distanceGps;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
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

	public void setStartKm(float startKm) {
		this.startKm = startKm;
	}

	public void setStartLbsLocation(String startLbsLocation) {
		this.startLbsLocation = startLbsLocation;
	}

	public void setStartPosTimeStamp(String startPosTimeStamp) {
		this.startPosTimeStamp = startPosTimeStamp;
	}

	public void setStopLbsLocation(String stopLbsLocation) {
		this.stopLbsLocation = stopLbsLocation;
	}

	public void setStopPosTimeStamp(String stopPosTimeStamp) {
		this.stopPosTimeStamp = stopPosTimeStamp;
	}

}
