/*
 * Pairs an event code with a count; the int count is returned widened to float, and an event code
 * rejected by Config.isNotNull reads as empty.
 */
package com.sysabex.model;

import com.sysabex.util.Config;

public class MobileScore {
	private int count = 0;
	private String eventCode = "";

	public float getCount() {
		return count;
	}

	public String getEventCode() {
		String s;
		if (Config.isNotNull(eventCode))
			s = eventCode;
		else
			s = "";
		return s;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

}
