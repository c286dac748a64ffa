/*
 * Carries the options for starting a login: flags that turn off cell login, turn off auto login,
 * or ask for auto login only, plus a clientSecret and a transferToken. Each flag is set on its
 * own, and this class applies no rule between them.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

public class StartLoginRequestDto extends BaseRequestDto {

	private static final long serialVersionUID = 383381567624570029L;
	/**
	 * The explicit false matches Java's default for boolean fields. All three flags therefore
	 * start off unless a setter turns them on.
	 */
	private boolean disableCellLogin = false;
	private String clientSecret;
	private boolean autoLoginOnly = false;
	private boolean disableAutoLogin = false;
	private String transferToken;

	public String getClientSecret() {
		return clientSecret;
	}
	
	public String getTransferToken() {
		return transferToken;
	}

	public boolean isAutoLoginOnly() {
		return autoLoginOnly;
	}
	

	public boolean isDisableAutoLogin() {
		return disableAutoLogin;
	}

	public boolean isDisableCellLogin() {
		return disableCellLogin;
	}
	

	public void setAutoLoginOnly(boolean autoLoginOnly) {
		this.autoLoginOnly = autoLoginOnly;
	}
	
	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}
	
	public void setDisableAutoLogin(boolean disableAutoLogin) {
		this.disableAutoLogin = disableAutoLogin;
	}
	
	public void setDisableCellLogin(boolean disableCellLogin) {
		this.disableCellLogin = disableCellLogin;
	}
	
	public void setTransferToken(String transferToken) {
		this.transferToken = transferToken;
	}

	/**
	 * Reads disableCellLogin and clientSecret through their getters and the other fields directly.
	 * The first flag is labelled disableCell in the output.
	 */
	@Override
	public String toString() {
		return "StartLoginRequestDto [disableCell=" + isDisableCellLogin() + " , clientSecret=" + (getClientSecret() == null ? null : "****") + " , autoLoginOnly="
				+ autoLoginOnly + " , disableAutoLogin=" + disableAutoLogin + " , transferToken="+ (transferToken == null ? null : "****") +"]";
	}
}
