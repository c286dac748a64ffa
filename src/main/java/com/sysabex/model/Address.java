/*
 * Plain mutable holder for a name and a float map position; until the setters run, the name is
 * empty and the position is 0,0.
 */
package com.sysabex.model;

/**
 * An address suggestion with its place on the map.
 */
public class Address {

private String name = "";
private float latitude = 0.0f;
private float longitude = 0.0f;

public String getName() {
		return name;
}

public float getLatitude() {
		return latitude;
}

public float getLongitude() {
		return longitude;
}

public void setName(String name) {
		this.name = name;
}

public void setLatitude(float latitude) {
		this.latitude = latitude;
}

public void setLongitude(float longitude) {
		this.longitude = longitude;
}
}
