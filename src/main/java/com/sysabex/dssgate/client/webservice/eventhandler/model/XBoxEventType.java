/*
 * Ties each of three event kinds to an integer code and a display description; getByEventCode
 * turns a code back into its constant, and the is* checks compare codes rather than identity.
 */
package com.sysabex.dssgate.client.webservice.eventhandler.model;

public enum XBoxEventType {
	DEACTIVATION(4, "Deaktivasyon"),
	TRANSFER(6, "Devir"),
	NUMBER_CHANGE(1, "Numara De\u011fi\u015fikli\u011fi");

	private int eventCode;
	private String eventDescription;

	XBoxEventType(int eventCode, String eventDescription) {
		this.eventCode = eventCode;
		this.eventDescription = eventDescription;
	}

	/**
	 * Scans values() in declaration order: 6 gives TRANSFER and 2 gives null, so callers must
	 * handle null.
	 */
	public static XBoxEventType getByEventCode(int eventCode) {
		for (XBoxEventType eventType : values()) {
			if (eventType.getEventCode() == eventCode) {
				return eventType;
			}
		}
		return null;
	}

	public int getEventCode() {
		return eventCode;
	}

	public String getEventDescription() {
		return eventDescription;
	}

	public boolean isDeactivation() {
		return eventCode == DEACTIVATION.eventCode;
	}

	public boolean isNumberChange() {
		return eventCode == NUMBER_CHANGE.eventCode;
	}

	public boolean isTransfer() {
		return eventCode == TRANSFER.eventCode;
	}
}
