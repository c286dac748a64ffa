/*
 * Response DTO with no fields beyond BaseResponseDto. Its toString returns only a fixed label.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

public class ForgetMeResponseDto extends BaseResponseDto {
	private static final long serialVersionUID = -5038245907821018575L;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ForgetMeResponseDto []");
		return sb.toString();
	}
}
