/*
 * Holds the detail view of one vehicle: identity, driver and group text, location labels, last
 * coordinates, speed, distance, and optional telemetry and canbus data. Most string getters pass
 * their field through Config.isNotNull and return an empty string when the check fails, so display
 * code gets no null strings from them. The nested Telemetry and Canbus objects have no default and
 * stay null until their setters run.
 */
package com.sysabex.model;

import com.sysabex.util.Config;

public class SingleMobile {
	private String aciklama = "";
	private String alias = "";
	private String driverInfo = "";
	private String groupname = "";
	private String lbsCustomerPoint = "";
	private String lbsPoint = "";
	private long mobile = 0;
	private float posLatitude = 0.0f;
	private float posLongitude = 0.0f;
	private float posSpeed = 0.0f;
	private String posTimestamp = "";
	private String posTimestampStrtime = "";
	private String lbsLocation = "";
	private float totalDistanceTravelled = 0.0f;
	/**
	 * Stored and returned as given; nothing in this class links it to whether telemetry is set.
	 */
	private int telemetryFlag = 0;
	/**
	 * getTelemetry returns this field as it is, so callers must handle null before reading from
	 * it.
	 */
	private Telemetry telemetry = null;
	/**
	 * Like telemetry, this stays null until setCanbus is called.
	 */
	private Canbus canbus = null;

	public String getAciklama() {
		String s;
		if (Config.isNotNull(aciklama))
			s = aciklama;
		else
			s = "";
		return s;
	}

	public String getAlias() {
		String s;
		if (Config.isNotNull(alias))
			s = alias;
		else
			s = "";

		return s;
	}

	/**
	 * Adds " - " and the driver info only when it passes Config.isNotNull; alias "Van 7" with
	 * driver info "D12" gives "Van 7 - D12", and with no driver info the result is just "Van 7".
	 */
	public String getAliasAndDriverInfo() {
		String s = getAlias();
		if (Config.isNotNull(getDriverInfo()))
			s += " - " + getDriverInfo();
		return s;
	}

	public Canbus getCanbus() {
		return canbus;
	}

	public String getDriverInfo() {
		String s;
		if (Config.isNotNull(driverInfo))
			s = driverInfo;
		else
			s = "";

		return s;
	}

	public String getGroupname() {
		String s;
		if (Config.isNotNull(groupname))
			s = groupname;
		else
			s = "";

		return s;
	}

	public String getLbsCustomerPoint() {
		String s;
		if (Config.isNotNull(lbsCustomerPoint))
			s = lbsCustomerPoint;
		else
			s = "";

		return s;
	}

	public String getLbsLocation() {
		String s;
		if (Config.isNotNull(lbsLocation))
			s = lbsLocation;
		else
			s = "";

		return s;
	}

	public String getLbsPoint() {
		String s;
		if (Config.isNotNull(lbsPoint))
			s = lbsPoint;
		else
			s = "";

		return s;
	}

	public long getMobile() {
		return mobile;
	}

	public float getPosLatitude() {
		return posLatitude;
	}

	public float getPosLongitude() {
		return posLongitude;
	}

	public float getPosSpeed() {
		return posSpeed;
	}

	public String getPosTimestampStrtime() {
		String s;
		if (Config.isNotNull(posTimestampStrtime))
			s = posTimestampStrtime;
		else
			s = "";

		return s;
	}

	public Telemetry getTelemetry() {
		return telemetry;
	}

	public int getTelemetryFlag() {
		return telemetryFlag;
	}

	public float getTotalDistanceTravelled() {
		return totalDistanceTravelled;
	}

	public void setAciklama(String aciklama) {
		this.aciklama = aciklama;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setCanbus(Canbus canbus) {
		this.canbus = canbus;
	}

	public void setDriverInfo(String driverInfo) {
		this.driverInfo = driverInfo;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public void setLbsCustomerPoint(String lbsCustomerPoint) {
		this.lbsCustomerPoint = lbsCustomerPoint;
	}

	public void setLbsPoint(String lbsPoint) {
		this.lbsPoint = lbsPoint;
	}

	public void setMobile(long mobile) {
		this.mobile = mobile;
	}

	public void setPosLatitude(float posLatitude) {
		this.posLatitude = posLatitude;
	}

	public void setPosLongitude(float posLongitude) {
		this.posLongitude = posLongitude;
	}

	public void setPosSpeed(float posSpeed) {
		this.posSpeed = posSpeed;
	}

	public void setPosTimestampStrtime(String posTimestampStrtime) {
		this.posTimestampStrtime = posTimestampStrtime;
	}

	public void setTelemetry(Telemetry telemetry) {
		this.telemetry = telemetry;
	}

	public void setTelemetryFlag(int telemetryFlag) {
		this.telemetryFlag = telemetryFlag;
	}
}
