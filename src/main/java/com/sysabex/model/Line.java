/*
 * Holds a float latitude and longitude with line and level strings. Unlike the other models,
 * getters return fields as stored, so a null passed to a setter comes back as null.
 */
package com.sysabex.model;

public class Line {

	private float latitude = 0;
	private float longitude = 0;
	private String line = "";
	private String level = "";

	public float getLatitude() {
		return latitude;
	}

	public String getLevel() {
		return level;
	}

	public String getLine() {
		return line;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
	
}
