/*
 * Holds a long mobile value, a float distance and an active flag stored as a float, all zero until
 * set, with plain accessors.
 */
package com.sysabex.model;

public class Alarm {

	private long mobile = 0;
	private float distance = 0;
	private float active_flag = 0;

	public float getActive_flag() {
		return active_flag;
	}

	public float getDistance() {
		return distance;
	}

	public long getMobile() {
		return mobile;
	}

	public void setActive_flag(float active_flag) {
		this.active_flag = active_flag;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setMobile(long mobile) {
		this.mobile = mobile;
	}

}
