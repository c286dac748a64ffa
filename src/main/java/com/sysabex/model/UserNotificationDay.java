/*
 * Holds one day's date string and its Notification list, one level below UserNotification.
 */
package com.sysabex.model;

import com.sysabex.util.Config;

import java.util.ArrayList;
import java.util.List;

public class UserNotificationDay {
	private String date = "";
	List<Notification> notificationList = new ArrayList<Notification>();

	public String getDate() {
		return Config.isNotNull(this.date) ? this.date : "";
	}
	
	/**
	 * Returns the list itself rather than a copy, so changes made by callers affect this object.
	 */
	public List<Notification> getNotificationList() {
		return this.notificationList;
	}

	public void setDate(String date) {
		this.date = date;
	}
	
	public void setNotificationList(List<Notification> notificationList) {
		this.notificationList = notificationList;
	}
	
}
