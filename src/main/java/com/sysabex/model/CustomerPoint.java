/*
 * Plain mutable holder with a getter and setter pair per field and no logic of its own. Defaults
 * are zero and an empty name, so a point whose coordinates were never set sits at 0,0.
 */
package com.sysabex.model;

/**
 * A customer point: a named place with an icon type and a radius in metres.
 */
public class CustomerPoint {

/**
 * The id is kept as a double, so any comparison of ids compares doubles.
 */
private double id = 0;
private String name = "";
private float latitude = 0.0f;
private float longitude = 0.0f;
private double typ = 0;
private double tolerance = 0;
/**
 * Nothing here derives distance from the coordinates; it holds whatever setDistance was last
 * given.
 */
private double distance = 0;

public double getId() {
		return id;
}

public String getName() {
		return name;
}

public float getLatitude() {
		return latitude;
}

public float getLongitude() {
		return longitude;
}

public double getTyp() {
		return typ;
}

public double getTolerance() {
		return tolerance;
}

public double getDistance() {
		return distance;
}

public void setId(double id) {
		this.id = id;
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

public void setTyp(double typ) {
		this.typ = typ;
}

public void setTolerance(double tolerance) {
		this.tolerance = tolerance;
}

public void setDistance(double distance) {
		this.distance = distance;
}
}
