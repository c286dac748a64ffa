/*
 * Response that carries only the inherited base state. Its toString returns a fixed label without
 * any base fields.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

/**
 * No param class, only ResultStatus
 * 
 */
public class SaveDigitalIdResponseDto extends BaseResponseDto {
	private static final long serialVersionUID = 3700070291570923117L;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SaveDigitalIdResponseDto []");
		return sb.toString();
	}

}
