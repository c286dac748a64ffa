/*
 * Login response that adds nothing to BaseLoginResponseDto except its own toString.
 */
package com.sysabex.dssgate.client.dto.response;

public class UpdateEmailResponseDto extends BaseLoginResponseDto {
	private static final long serialVersionUID = -3289367480643754359L;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Lists the base fields through the getters, without the parent's **** form and without
		// super.toString().
		sb.append("UpdateEmailResponseDto [loginToken=").append(super.getLoginToken());
		sb.append(",clientSecret=").append(super.getClientSecret());
		sb.append(",email=").append(super.getEmail());
		sb.append(",msisdn=").append(super.getMsisdn());
		sb.append(" encryptedMsisdn=").append(super.getEncryptedMsisdn());
		sb.append(",regionCodeId=").append(super.getRegionCodeId());
		sb.append("]");
		return sb.toString();
	}
}
