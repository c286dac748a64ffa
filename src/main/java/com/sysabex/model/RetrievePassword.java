/*
 * Carries the result of a password retrieval: a status that stays -1 until it is set, and error
 * text that reads as empty when Config.isNotNull rejects it.
 */
package com.sysabex.model;

import com.sysabex.util.Config;

public class RetrievePassword {
	private String errorDesc = "";
	private float status = -1;

	public String getErrorDesc() {
		String s;
		if (Config.isNotNull(errorDesc))
			s = errorDesc;
		else
			s = "";
		return s;
	}

	public float getStatus() {
		return status;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}

	public void setStatus(float status) {
		this.status = status;
	}
}
