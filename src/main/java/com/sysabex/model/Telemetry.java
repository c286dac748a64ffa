/*
 * Holds a timestamp and a list of name-value readings.
 */
package com.sysabex.model;

import com.sysabex.util.Config;

import java.util.ArrayList;
import java.util.List;

public class Telemetry {
	private List<NameValue> tlmlist = null;
	private String posTimestamp = "";

	public String getPosTimestamp() {
		String s;
		if (Config.isNotNull(posTimestamp))
			s = posTimestamp;
		else
			s = "";
		return s;
	}

	/**
	 * Returns a new empty list when none is set, so items added to that list are not kept;
	 * otherwise it returns the held list itself.
	 */
	public List<NameValue> getTlmlist() {
		return tlmlist == null ? new ArrayList<NameValue>() : tlmlist;
	}

	public void setPosTimestamp(String posTimestamp) {
		this.posTimestamp = posTimestamp;
	}

	public void setTlmlist(List<NameValue> tlmlist) {
		this.tlmlist = tlmlist;
	}

}
