/*
 * Response DTO with no fields of its own, so the result rests on BaseResponseDto alone. Its
 * toString returns a fixed label.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

/**
 * No param class, only ResultStatus
 * 
 */
public class LogoutResponseDto extends BaseResponseDto {
	private static final long serialVersionUID = 1487872348561249901L;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("LogoutResponseDto []");
		return sb.toString();
	}

}
