/*
 * Describes a change to contact data: the new regionCodeId, msisdn, email and msisdn country ISO
 * code, next to the previous msisdn, its country ISO code and email. Every new field has a prev
 * counterpart except regionCodeId. The class only stores and returns these values and compares
 * nothing.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

public class UpdateMyInfoRequestDto extends BaseRequestDto {

	private static final long serialVersionUID = 2882414105465444451L;
	private int regionCodeId;
	private String msisdn;
	private String email;
	private String msisdnCountryIsoCode;
	/**
	 * The prev fields are independent of the new ones. Setting msisdn does not copy its old value
	 * into prevMsisdn, so a caller must set both.
	 */
	private String prevMsisdn;
	private String prevMsisdnCountryIsoCode;
	private String prevEmail;

	public String getEmail() {
		return email;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public String getMsisdnCountryIsoCode() {
		return msisdnCountryIsoCode;
	}

	public String getPrevEmail() {
		return prevEmail;
	}

	public String getPrevMsisdn() {
		return prevMsisdn;
	}

	public String getPrevMsisdnCountryIsoCode() {
		return prevMsisdnCountryIsoCode;
	}

	public int getRegionCodeId() {
		return regionCodeId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public void setMsisdnCountryIsoCode(String msisdnCountryIsoCode) {
		this.msisdnCountryIsoCode = msisdnCountryIsoCode;
	}

	public void setPrevEmail(String prevEmail) {
		this.prevEmail = prevEmail;
	}

	public void setPrevMsisdn(String prevMsisdn) {
		this.prevMsisdn = prevMsisdn;
	}
	
	public void setPrevMsisdnCountryIsoCode(String prevMsisdnCountryIsoCode) {
		this.prevMsisdnCountryIsoCode = prevMsisdnCountryIsoCode;
	}

	public void setRegionCodeId(int regionCodeId) {
		this.regionCodeId = regionCodeId;
	}

	/**
	 * Prints every field, new and prev, in declaration order.
	 */
	@Override
	public String toString() {
		return "UpdateMyInfoRequestDto [regionCodeId=" + regionCodeId + ", msisdn=" + msisdn + ", email=" + email
				+ ", msisdnCountryIsoCode=" + msisdnCountryIsoCode + ", prevMsisdn=" + prevMsisdn
				+ ", prevMsisdnCountryIsoCode=" + prevMsisdnCountryIsoCode + ", prevEmail=" + prevEmail + "]";
	}
}
