/*
 * Holds one recorded position, with coordinates as floats and location, speed and timestamp as
 * strings; each string getter returns empty text when Config.isNotNull rejects the field.
 */
package com.sysabex.model;

import com.sysabex.util.Config;

public class Position {
	private float latitude = 0.0f;
	private float longitude = 0.0f;
	private String location = "";
	/**
	 * Speed is kept as text here, unlike the float speeds in the other models, so callers must
	 * parse it before doing arithmetic with it.
	 */
	private String posSpeed = "";
	private String pos_time_stamp = "";

	public float getLatitude() {
		return latitude;
	}

	public String getLocation() {
		String s;
		if (Config.isNotNull(location))
			s = location;
		else
			s = "";

		return s;
	}

	public float getLongitude() {
		return longitude;
	}

	public String getPosSpeed() {
		String s;
		if (Config.isNotNull(posSpeed))
			s = posSpeed;
		else
			s = "";
		return s;
	}

	public String getPos_time_stamp() {
		String s;
		if (Config.isNotNull(pos_time_stamp))
			s = pos_time_stamp;
		else
			s = "";
		return s;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void setPosSpeed(String posSpeed) {
		this.posSpeed = posSpeed;
	}

	public void setPos_time_stamp(String pos_time_stamp) {
		this.pos_time_stamp = pos_time_stamp;

	}
}
