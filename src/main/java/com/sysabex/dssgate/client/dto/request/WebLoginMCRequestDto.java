/*
 * Holds a msisdn, its regionCodeId and a rememberMe flag for a login request.
 */
package com.sysabex.dssgate.client.dto.request;

import com.sysabex.dssgate.client.dto.base.BaseRequestDto;

public class WebLoginMCRequestDto extends BaseRequestDto {

	private static final long serialVersionUID = -5407913553614114256L;
	private String msisdn;
	private int regionCodeId;
	/**
	 * Boolean and int fields start as false and 0, so an unset request reads as rememberMe off
	 * with region 0.
	 */
	private boolean rememberMe;

	public String getMsisdn() {
		return msisdn;
	}

	public int getRegionCodeId() {
		return regionCodeId;
	}

	public boolean isRememberMe() {
		return rememberMe;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public void setRegionCodeId(int regionCodeId) {
		this.regionCodeId = regionCodeId;
	}

	public void setRememberMe(boolean rememberMe) {
		this.rememberMe = rememberMe;
	}

	/**
	 * The label printed is WebLoginMCRequest, without the Dto suffix.
	 */
	@Override
	public String toString() {
		return "WebLoginMCRequest [msisdn=" + msisdn + ", regionCodeId=" + regionCodeId + ", rememberMe=" + rememberMe
				+ "]";
	}
}
