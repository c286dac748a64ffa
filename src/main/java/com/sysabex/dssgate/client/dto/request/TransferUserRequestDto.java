/*
 * Carries a secretKey, a regionCodeId and a msisdn on top of BaseSecureRequestDto, whose
 * getServiceId this class reads when printing.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseSecureRequestDto;

public class TransferUserRequestDto extends BaseSecureRequestDto {

	private static final long serialVersionUID = 7788736665774666113L;
	private String secretKey;
	/**
	 * An int, so it reads 0 until setRegionCodeId is called.
	 */
	private int regionCodeId;
	private String msisdn;

	public String getMsisdn() {
		return msisdn;
	}

	public int getRegionCodeId() {
		return regionCodeId;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public void setRegionCodeId(int regionCodeId) {
		this.regionCodeId = regionCodeId;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	/**
	 * Combines the inherited service id with this class's three fields in one bracketed line.
	 */
	@Override
	public String toString() {
		return "TransferUserRequestDto [serviceId=" + getServiceId() + ",secretKey=" + (secretKey == null ? null : "******") + ",regionCodeId="
				+ this.getRegionCodeId() + ",msisdn=" + getMsisdn() + "]";
	}
}
