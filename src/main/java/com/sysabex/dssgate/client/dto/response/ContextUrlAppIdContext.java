/*
 * Serializable value that holds an app id, an app name and a context URL. It offers a no-arg
 * constructor for setter-based filling and an all-fields constructor. GetContextUrlResponseDto
 * carries a list of these values.
 */
package com.sysabex.dssgate.client.dto.response;

import java.io.Serializable;

public class ContextUrlAppIdContext implements Serializable {

	private static final long serialVersionUID = -1L; 
	/**
	 * A boxed Integer, so unlike an int it stays null when never set, and toString then shows
	 * "appId=null".
	 */
	private Integer appId;
	private String appName;
	private String contextUrl;

	public ContextUrlAppIdContext() {
		super();
	}

	public Integer getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getContextUrl() {
		return contextUrl;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setContextUrl(String contextUrl) {
		this.contextUrl = contextUrl;
	}
	
	

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("ContextUrlAppIdContext [appId=");
		builder.append(appId);
		builder.append(", appName=");
		builder.append(appName);
		builder.append(", contextUrl=");
		builder.append(contextUrl);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Assigns the three arguments as given, with no checks, so null arguments stay null.
	 */
	public ContextUrlAppIdContext(Integer appId, String appName,
			String contextUrl) {
		super();
		this.appId = appId;
		this.appName = appName;
		this.contextUrl = contextUrl;
	}

		
	
}
