/*
 * Holds one notification row for a vehicle, with its event description, timestamp, position, speed
 * and location text. Each string getter passes its field through Config.isNotNull and returns an
 * empty string when the check fails, so callers can display the values without null checks. The
 * numeric fields stay zero until set.
 */
package com.sysabex.model;

import com.sysabex.util.Config;

public class Notification {
	private long mobile = 0;
	private String alias = "";
	private int rowno = 0;
	private String eventCodeDesc = "";
	private String posTimeStamp = "";
	private float posLatitude = 0.0f;
	private float posLongitude = 0.0f;
	private float posSpeed = 0.0f;
	private String posDirection = "";
	private String lbsLocation = "";

	public String getAlias() {
		String s;
		if (Config.isNotNull(alias))
			s = alias;
		else
			s = "";

		return s;
	}

	public String getEventCodeDesc() {
		String s;
		if (Config.isNotNull(eventCodeDesc))
			s = eventCodeDesc;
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

	/**
	 * s starts empty and is overwritten on both branches, so the result is either the stored
	 * timestamp or an empty string.
	 */
	public String getPosTimeStamp() {
		String s = "";
		if (Config.isNotNull(posTimeStamp))
			s = posTimeStamp;
		else
			s = "";
		return s;
	}

	/**
	 * Row number exactly as set by the caller; 0 until setRowno runs.
	 */
	public int getRowno() {
		return rowno;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setEventCodeDesc(String eventCodeDesc) {
		this.eventCodeDesc = eventCodeDesc;
	}

	public void setLbsLocation(String lbsLocation) {
		this.lbsLocation = lbsLocation;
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

	public void setPosTimeStamp(String posTimeStamp) {
		this.posTimeStamp = posTimeStamp;
	}

	public void setRowno(int rowno) {
		this.rowno = rowno;
	}

}
