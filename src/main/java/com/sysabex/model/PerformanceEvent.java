/*
 * Pairs a vehicle alias with an event name and a value that is read back rounded to a whole
 * number.
 */
package com.sysabex.model;

import com.sysabex.util.Config;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PerformanceEvent {
	private String alias = "";

	private String eventName = "";

	private float scm_value = 0;

	public String getAlias() {
		String s;
		if (Config.isNotNull(alias))
			s = alias;
		else
			s = "";
		return s;
	}

	public String getEventName() {
		String s;
		if (Config.isNotNull(eventName))
			s = eventName;
		else
			s = "";
		return s;
	}

	/**
	 * Rounds HALF_UP to scale 0 on the exact binary value of the float: 2.5f gives 3.0, 2.49f
	 * gives 2.0 and -2.5f gives -3.0. The stored field keeps its unrounded value.
	 */
	public float getScm_value() {
		BigDecimal bd = new BigDecimal(scm_value).setScale(0, RoundingMode.HALF_UP);
		return bd.floatValue();
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setScm_value(float scm_value) {
		this.scm_value = scm_value;
	}

}
