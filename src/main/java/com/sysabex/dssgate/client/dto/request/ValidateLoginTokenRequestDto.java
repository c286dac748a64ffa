/*
 * Carries a loginToken and a secretKey on top of BaseSecureRequestDto.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseSecureRequestDto;

public class ValidateLoginTokenRequestDto extends BaseSecureRequestDto {

	private static final long serialVersionUID = 7788736665774666113L;
	private String secretKey;
	/**
	 * Stored and returned as given, with no format or expiry checked here.
	 */
	private String loginToken;

	public String getLoginToken() {
		return loginToken;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	/**
	 * Prints the inherited getServiceId value before secretKey and loginToken.
	 */
	@Override
	public String toString() {
		return "ValidateLoginTokenRequestDto [serviceId=" + getServiceId() + ",secretKey=" + (secretKey == null ? null : "******")
				+ ",loginToken=" + (loginToken == null ? null : "****") + "]";
	}
}
