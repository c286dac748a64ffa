/*
 * Response to a login-type query: a login type detail text, an msisdn, an email, a region code id
 * and a captcha flag beside the base state.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

public class GetLoginTypeResponseDto extends BaseResponseDto {
	private static final long serialVersionUID = 2309849120887184331L;

	private String loginTypeDetail;
	private String msisdn;
	private String email;
	/**
	 * The primitive fields, regionCodeId and showCaptcha, default to 0 and false when unset. The
	 * String fields default to null.
	 */
	private int regionCodeId;
	private boolean showCaptcha;

	public String getEmail() {
		return email;
	}

	public String getLoginTypeDetail() {
		return loginTypeDetail;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public int getRegionCodeId() {
		return regionCodeId;
	}

	public boolean getShowCaptcha() {
		return showCaptcha;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setLoginTypeDetail(String loginTypeDetail) {
		this.loginTypeDetail = loginTypeDetail;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public void setRegionCodeId(int regionCodeId) {
		this.regionCodeId = regionCodeId;
	}

	public void setShowCaptcha(boolean showCaptcha) {
		this.showCaptcha = showCaptcha;
	}

	@Override
	public String toString() {
		// Builds the whole text in one chained expression. The label reads "GetLoginTypeResponse"
		// without the Dto suffix, and unset strings appear as "null".
		return new StringBuilder("GetLoginTypeResponse").append(" [loginTypeDetail=").append(loginTypeDetail)
				.append(" msisdn=").append(getMsisdn())
				.append(" email=").append(getEmail())
				.append(" regionCodeId=").append(getRegionCodeId())
				.append(" showCaptcha=").append(getShowCaptcha())
				.append("]")
				.toString();
	}
}
