/*
 * Response with no fields of its own. Its toString always returns the fixed text
 * "PasswordResetResponseDto [=]".
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

public class PasswordResetResponseDto extends BaseResponseDto {
	private static final long serialVersionUID = 8825704136940340928L;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("PasswordResetResponseDto [");
		sb.append("=");
		sb.append("]");
		return sb.toString();
	}
}
