/*
 * Login response with no fields of its own. Its toString wraps the parent's output, so the token
 * and secret appear as **** there.
 */
package com.sysabex.dssgate.client.dto.response;

public class OtpLoginResponseDto extends BaseLoginResponseDto {
	private static final long serialVersionUID = 3868379281263758819L;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("OtpLoginResponseDto [").append("BaseLoginResponseDto = ").append(super.toString()).append("]");
		return sb.toString();
	}
}
