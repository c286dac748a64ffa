/*
 * Carries the identifier used to choose a login type: a region id with a phone number, or an
 * email. It also holds the remember-me, captcha and password-login choices. gsmEntry and
 * emailEntry are stored apart from msisdn and email, and nothing here derives one from the other.
 * toString prints every field, the captcha included.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

public class GetLoginTypeRequestDto extends BaseRequestDto {

	private static final long serialVersionUID = 109225707526131363L;

	/**
	 * Defaults to 0 when not set, since it is a primitive int.
	 */
	private int regionCodeId;

	private String msisdn;

	private String email;

	private boolean rememberMe;

	private String captcha;

	/**
	 * Boxed, so it is null until set, while rememberMe and loginWithPassword default to false.
	 */
	private Boolean isGSMLogin;

	private boolean loginWithPassword;

	private String msisdnCountryIsoCode;

	private String gsmEntry;

	private String emailEntry;

	public GetLoginTypeRequestDto() {
		super();
	}


	public String getCaptcha() {
		return captcha;
	}


	public String getEmail() {
		return email;
	}

	public String getEmailEntry() {
		return emailEntry;
	}


	public String getGsmEntry() {
		return gsmEntry;
	}

	/**
	 * Returns the boxed value, so null is returned as it is.
	 */
	public Boolean getIsGSMLogin() {
		return isGSMLogin;
	}




	public String getMsisdn() {
		return msisdn;
	}
	
	

	public String getMsisdnCountryIsoCode() {
		return msisdnCountryIsoCode;
	}


	public int getRegionCodeId() {
		return regionCodeId;
	}


	public boolean isLoginWithPassword() {
		return loginWithPassword;
	}

	public boolean isRememberMe() {
		return rememberMe;
	}


	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	public void setEmailEntry(String emailEntry) {
		this.emailEntry = emailEntry;
	}


	public void setGsmEntry(String gsmEntry) {
		this.gsmEntry = gsmEntry;
	}



	public void setIsGSMLogin(Boolean isGSMLogin) {
		this.isGSMLogin = isGSMLogin;
	}


	public void setLoginWithPassword(boolean loginWithPassword) {
		this.loginWithPassword = loginWithPassword;
	}


	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}


	public void setMsisdnCountryIsoCode(String msisdnCountryIsoCode) {
		this.msisdnCountryIsoCode = msisdnCountryIsoCode;
	}

	public void setRegionCodeId(int regionCodeId) {
		this.regionCodeId = regionCodeId;
	}

	public void setRememberMe(boolean rememberMe) {
		this.rememberMe = rememberMe;
	}


	/**
	 * Builds the text through the getters, so the null flag prints as null.
	 */
	@Override
	public String toString() {
		return "GetLoginTypeRequestDto [ email=" + getEmail() + " msisdn=" + getMsisdn() + " regionCodeId="
				+ getRegionCodeId() + " rememberMe=" + isRememberMe() + " captcha=" + getCaptcha() + " isGSMLogin="+getIsGSMLogin()
				+ " loginWithPassword=" + isLoginWithPassword() + " msisdnCountryIsoCode="
				+ getMsisdnCountryIsoCode() + " gsmEntry=" + getGsmEntry() + " emailEntry=" + getEmailEntry() + "]";
	}
}
