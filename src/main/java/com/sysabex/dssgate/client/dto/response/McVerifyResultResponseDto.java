/*
 * Response with no fields of its own. Its toString always yields "McVerifyResultResponseDto []".
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;

public class McVerifyResultResponseDto extends BaseResponseDto {
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("McVerifyResultResponseDto [");
		sb.append("]");
		return sb.toString();
	}
}
