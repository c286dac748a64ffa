/*
 * Holds a msisdn to update to, together with its regionCodeId and msisdnCountryIsoCode.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

public class UpdateMsisdnRequestDto extends BaseRequestDto {

	private static final long serialVersionUID = 7973669232985057787L;
	private String msisdn;
	/**
	 * A primitive int, so it reads 0 when never set, while the two String fields read null.
	 */
	private int regionCodeId;
	private String msisdnCountryIsoCode;

	public String getMsisdn() {
		return msisdn;
	}

	public String getMsisdnCountryIsoCode() {
		return msisdnCountryIsoCode;
	}

	public int getRegionCodeId() {
		return regionCodeId;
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
	 * All three values come through their getters and are printed unmasked. A null field prints as
	 * the text null.
	 */
	@Override
	public String toString() {
		return "UpdateMsisdnRequestDto [ msisdn=" + getMsisdn() + " regionCodeId=" + this.getRegionCodeId() + " msisdnCountryIsoCode=" + getMsisdnCountryIsoCode() + "]";
	}
}
