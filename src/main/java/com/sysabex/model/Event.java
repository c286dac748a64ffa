/*
 * Holds one event record entirely as strings: alias, exception description, location text, mobile,
 * latitude, longitude, speed and timestamp. Every getter passes its field through Config.isNotNull
 * and returns "" when that check fails, so callers never get null back, while setters store values
 * unchanged.
 */
package com.sysabex.model;

import com.sysabex.util.Config;

public class Event {
	
	private String alias = "";
	private String exceptionDescription = "";
	private String lbsLocation = "";
	private String mobile = "";
	private String posLatitude = "";
	private String posLongitude = "";
	/**
	 * Speed and position stay strings with no parsing, so numeric use must convert them and handle
	 * "".
	 */
	private String posSpeed = "";
	private String posTimeStamp = "";
	
	
	public String getAlias() {
		return Config.isNotNull(alias)? alias: "";
	}
	public String getExceptionDescription() {
		return Config.isNotNull(exceptionDescription)? exceptionDescription: "";
	}
	public String getLbsLocation() {
		return Config.isNotNull(lbsLocation)? lbsLocation: "";
	}
	public String getMobile() {
		return Config.isNotNull(mobile)? mobile: "";
	}
	public String getPosLatitude() {
		return Config.isNotNull(posLatitude)? posLatitude: "";
	}
	public String getPosLongitude() {
		return Config.isNotNull(posLongitude)? posLongitude: "";
	}
	public String getPosSpeed() {
		return Config.isNotNull(posSpeed)? posSpeed: "";
	}
	public String getPosTimeStamp() {
		return Config.isNotNull(posTimeStamp)? posTimeStamp: "";
	}
	
	
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public void setExceptionDescription(String exceptionDescription) {
		this.exceptionDescription = exceptionDescription;
	}
	public void setLbsLocation(String lbsLocation) {
		this.lbsLocation = lbsLocation;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setPosLatitude(String posLatitude) {
		this.posLatitude = posLatitude;
	}
	public void setPosLongitude(String posLongitude) {
		this.posLongitude = posLongitude;
	}
	public void setPosSpeed(String posSpeed) {
		this.posSpeed = posSpeed;
	}
	public void setPosTimeStamp(String posTimeStamp) {
		this.posTimeStamp = posTimeStamp;
	}

}
