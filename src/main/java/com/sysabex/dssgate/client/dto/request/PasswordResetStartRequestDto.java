/*
 * Holds what a password reset is started with: an email, a msisdn with its regionCodeId and
 * country ISO code, and the emailEntry and gsmEntry values. All of them are set and read through
 * plain accessors.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

public class PasswordResetStartRequestDto extends BaseRequestDto {

	private static final long serialVersionUID = 1005109421776132921L;
	private String email;
	/**
	 * Reads 0 when setRegionCodeId is never called, since an int field cannot be null.
	 */
	private int regionCodeId;
	private String msisdn;
	private String emailEntry;
	private String gsmEntry;
	private String msisdnCountryIsoCode;

	public String getEmail() {
		return email;
	}

	public String getEmailEntry() {
		return emailEntry;
	}

	public String getGsmEntry() {
		return gsmEntry;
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

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmailEntry(String emailEntry) {
		this.emailEntry = emailEntry;
	}

	public void setGsmEntry(String gsmEntry) {
		this.gsmEntry = gsmEntry;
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

	/**
	 * Prints only email, regionCodeId, msisdn and msisdnCountryIsoCode. Because emailEntry and
	 * gsmEntry never appear, a log line alone cannot show what those two fields held.
	 */
	@Override
	public String toString() {
		return "PasswordResetStartRequestDto [email=" + email + ", regionCodeId=" + regionCodeId + ", msisdn="
				+ msisdn + ", msisdnCountryIsoCode=" + msisdnCountryIsoCode + "]";
	}
}
