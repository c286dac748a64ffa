/*
 * Response carrying one mcUrl string beside the base state.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

public class McLoginStartResponseDto extends BaseResponseDto {
	private static final long serialVersionUID = -1203731319516639868L;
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
		// The text begins with the label StartMcLoginResponseDto, not this class's name, so log
		// searches must use that label.
		sb.append("StartMcLoginResponseDto [mcUrl=").append(mcUrl);
		sb.append("]");
		return sb.toString();
	}
}
