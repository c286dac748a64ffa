/*
 * Two states for an event, NEW and PROCESSED, with no data or behaviour.
 */
package com.sysabex.dssgate.client.webservice.eventhandler.model;

public enum XBoxEventStatus {
	NEW, PROCESSED
}
