/*
 * Holds a position timestamp string and a list of NameValue entries, with getters that never
 * return null.
 */
package com.sysabex.model;

import com.sysabex.util.Config;

import java.util.ArrayList;
import java.util.List;

public class Canbus {

private String posTimestamp = "";
private List<NameValue> canList = null;

/**
 * A null list yields a new empty list on each call, so items added to it are not stored.
 */
public List<NameValue> getCanList() {
		return (canList == null)? new ArrayList<NameValue>(): canList;
}

public String getPosTimestamp() {
		return Config.isNotNull(posTimestamp)? posTimestamp: "";
}

public void setCanList(List<NameValue> canList) {
		this.canList = canList;
}

public void setPosTimestamp(String posTimestamp) {
		this.posTimestamp = posTimestamp;
}
}
