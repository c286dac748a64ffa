/*
 * Response carrying one mcUrl string beside the base state.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

public class UpdateMyInfoResponseDto extends BaseResponseDto{
	private static final long serialVersionUID = 916146124038938100L;

	private String mcUrl;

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

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("UpdateMyInfoResponseDto [mcUrl=");
		builder.append(mcUrl);
		// Unlike the other DTOs here, this toString also appends getResultStatus() from
		// BaseResponseDto, right after mcUrl.
		builder.append(", getResultStatus()=");
		builder.append(getResultStatus());
		builder.append("]");
		return builder.toString();
	}
	
}
