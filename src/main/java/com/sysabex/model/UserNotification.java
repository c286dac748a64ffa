/*
 * Groups UserNotificationDay entries under one date string. The day list starts as an empty
 * ArrayList, so it is usable without setup unless the setter replaces it.
 */
package com.sysabex.model;

import com.sysabex.util.Config;

import java.util.ArrayList;
import java.util.List;

public class UserNotification {
	private String date = "";
	/**
	 * Package-private, so other classes in com.sysabex.model can reach the list without the
	 * getter.
	 */
	List<UserNotificationDay> userNotificationDayList = new ArrayList<UserNotificationDay>();

	public String getDate() {
		return Config.isNotNull(this.date) ? this.date : "";
	}

	public List<UserNotificationDay> getUserNotificationDayList() {
		return this.userNotificationDayList;
	}

	public void setDate(String date) {
		this.date = date;
	}
	
	public void setUserNotificationDayList(List<UserNotificationDay> userNotificationDayList) {
		this.userNotificationDayList = userNotificationDayList;
	}
	
}
