/*
 * Mutable holder for one notification switch: a key, a text description and a status. The status
 * starts as "0" until setStatus changes it.
 */
package com.sysabex.model;

/**
 * One notification type the user can switch on ("1") or off ("0").
 */
public class NotificationSettings {

private String key = "";
private String description = "";
private String status = "0";

public String getKey() {
		return key;
}

public String getDescription() {
		return description;
}

public String getStatus() {
		return status;
}

public void setKey(String key) {
		this.key = key;
}

public void setDescription(String description) {
		this.description = description;
}

public void setStatus(String status) {
		this.status = status;
}
}
