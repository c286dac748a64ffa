/*
 * Response DTO that adds no fields to BaseResponseDto. Its toString prints only a fixed label and
 * leaves out the inherited state.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

/**
 * No param class, only ResultStatus
 * 
 */
public class AuthenticateResponseDto extends BaseResponseDto {
	private static final long serialVersionUID = 4845488367233954341L;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("AuthenticateResponseDto []");
		return sb.toString();
	}

}
