/*
 * Response carrying one mcUrl string beside the base state.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

public class RegisterUserInfoResponseDto extends BaseResponseDto {
	private static final long serialVersionUID = 9006741313463903740L;

	/**
	 * @return the mcUrl
	 */
	public String getMcUrl() {
		return mcUrl;
	}
	/**
	 * @param mcUrl the mcUrl to set
	 */
	public void setMcUrl(String mcUrl) {
		this.mcUrl = mcUrl;
	}
	/**
	 * Declared after its accessors; where a field sits in the source does not change behaviour.
	 */
	private String mcUrl;
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		// The label has no "=", so the value follows "mcUrl" directly. An unset field renders as
		// "RegisterUserInfoResponseDto [mcUrlnull]".
		builder.append("RegisterUserInfoResponseDto [mcUrl");
		builder.append(mcUrl);
		builder.append("]");
		return builder.toString();
	}
	
	
}
