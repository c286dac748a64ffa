/*
 * Carries a logout request with app id, device id, client version and client secret. toString
 * prints the other three fields but never clientSecret.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

public class LogoutRequestDto extends BaseRequestDto {

	private static final long serialVersionUID = 2018359220615394383L;
	private Integer appId;
	private String deviceId;
	private String clientVersion;
	/**
	 * Held for the logout call but kept out of toString.
	 */
	private String clientSecret;

	public LogoutRequestDto() {
		super();
	}

	public Integer getAppId() {
		return appId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public String toString() {
		return "LogoutRequestDto [,deviceId=" + deviceId + ",clientVersion=" + clientVersion + ",appId=" + appId + "]";
	}

}
