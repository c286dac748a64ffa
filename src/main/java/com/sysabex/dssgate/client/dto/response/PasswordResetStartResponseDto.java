/*
 * Response carrying one mcUrl string beside the base state, which toString prints on its own.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

public class PasswordResetStartResponseDto extends BaseResponseDto {

	private static final long serialVersionUID = 8825704136940340928L;
	
	/**
	 * Is null until setMcUrl runs, and toString then shows "mcUrl=null".
	 */
	private String mcUrl;

	public String getMcUrl() {
		return mcUrl;
	}

	public void setMcUrl(String mcUrl) {
		this.mcUrl = mcUrl;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("PasswordResetStartResponseDto [mcUrl=").append(mcUrl);
		sb.append("]");
		return sb.toString();
	}
}
