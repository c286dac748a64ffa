/*
 * Response carrying one mcUrl string beside the base state.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

public class UpdateMsisdnResponseDto extends BaseResponseDto {
	private static final long serialVersionUID = -3289367480643754359L;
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
		// The text begins with the label UpdateEmailResponseDto and has no "=" after mcUrl. An
		// unset value therefore renders as "UpdateEmailResponseDto [mcUrlnull]".
		sb.append("UpdateEmailResponseDto [mcUrl");
		sb.append(mcUrl);
		sb.append("]");
		return sb.toString();
	}
}
