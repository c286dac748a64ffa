/*
 * Carries a trip's alias, a mobile identifier held as a long, and a start timestamp kept as text.
 * Both string getters substitute an empty string when Config.isNotNull rejects the value.
 */
package com.sysabex.model;

import com.sysabex.util.Config;

public class TripInfo {
	private String alias = "";
	private long mobile = 0;
	/**
	 * Kept as an unparsed string, and no format is checked on set.
	 */
	private String startPosTimeStamp = "";

	public String getAlias() {
		return Config.isNotNull(this.alias) ? this.alias : "";
	}

	public long getMobile() {
		return this.mobile;
	}
	
	public String getStartPosTimeStamp() {
		return Config.isNotNull(this.startPosTimeStamp) ? this.startPosTimeStamp : "";
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setMobile(long mobile) {
		this.mobile = mobile;
	}
	
	public void setStartPosTimeStamp(String startPosTimeStamp) {
		this.startPosTimeStamp = startPosTimeStamp;
	}
}
